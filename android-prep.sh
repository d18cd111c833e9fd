#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has
# copied every resolved AAR to target/aar/.
#  - each AAR's classes.jar (+ libs/*.jar) is unpacked once into target/aar-classes, which is
#    copied to a fresh target/classes at every build (so it is on the compile and the test class
#    path, and no class of an earlier build stays behind);
#  - aapt2 writes R.java for the app and for every other R package to
#    target/generated-sources/aapt and the compiled resources to target/resources.ap_
#    (read by Robolectric through com/android/tools/test_config.properties);
#  - the sources of src/main/java, less those named in build-excludes.txt, are copied to
#    target/app-src, the source root that kotlinc and javac compile.
set -e
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
OUT=target/generated-sources/aapt
mkdir -p target/aar-classes "$OUT"
RES="" PKGS=""
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; unzip -qo "$aar" classes.jar 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$d" 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d target/aar-classes || true; fi
    done
    if [ -d "$d/res" ]; then
      # aapt2-only syntax that Debian's aapt (v1) rejects, and attributes newer than the
      # API 29 framework-res: a local attr keeps R.styleable.*_android_X.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
        -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|g' \
        -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
      # resources for API 30+ name framework attributes that the API 29 framework-res lacks
      find "$d/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
      # aapt v1 wants an id declared before a plain @id reference to it
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
      # aapt v1 has no <macro>: put each macro's value where it is used
      if grep -rqs '<macro' "$d/res"; then python3 - "$d/res" <<'PY'
import os, re, sys
files = [os.path.join(r, f) for r, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.xml')]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values = {}
for f in files:
    values.update(macro.findall(open(f, encoding='utf-8').read()))
use = re.compile(r'@macro/([A-Za-z0-9_.]+)')
for f in files:
    text = open(f, encoding='utf-8').read()
    new = macro.sub('', text)
    while use.search(new):
        new = use.sub(lambda m: values[m.group(1)], new)
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
PY
      fi
    fi
    touch "$d/.done"
  fi
  # the support library's resources clash with androidx core's: its classes are enough
  case "$d" in */support-*) continue ;; esac
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  # an R class is needed for every AAR whose R.txt lists symbols
  if [ -s "$d/R.txt" ]; then
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
# R packages that the app's own code imports (same ids as the app's R)
PKGS="$PKGS:cn.galvivo.module_chat:cn.galvivo.evvivo_component:cn.galvivo.pgcvideomaker.module_auth"
PKGS="$PKGS:cn.galvivo.pgcvideomaker.module_h5:res:h5:publish:com.mobile.auth:androidx.media"
# aapt2 (of Debian's aapt package), as aapt v1 always gives attr the type id 0x01: aapt2 orders the
# types as the code's numeric ids expect (anim 0x01, array 0x03, attr 0x04, ...) and honours every
# <public> id. Each res folder is compiled; the first of -S src/main/res $RES wins, so it is linked last.
rm -rf target/res-flat; mkdir -p target/res-flat
FLAT="" n=0
for r in src/main/res $RES; do
  [ "$r" = "-S" ] && continue
  n=$((n+1)); aapt2 compile --dir "$r" -o target/res-flat/$n.zip
  FLAT="-R target/res-flat/$n.zip $FLAT"
done
aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest src/main/AndroidManifest.xml -I "$FW" $FLAT \
  --extra-packages "${PKGS#:}" --java "$OUT" -o target/resources.ap_
rm -rf target/classes; cp -a target/aar-classes target/classes
# the app's sources, less the files that stay out of the build
rm -rf target/app-src; mkdir -p target/app-src
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > target/all-src.txt
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build-excludes.txt | sort -u > target/excluded-src.txt
comm -23 target/all-src.txt target/excluded-src.txt > target/built-src.txt
(cd src/main/java && tar -cf - -T ../../../target/built-src.txt) | tar -xf - -C target/app-src
