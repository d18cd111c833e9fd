/*
 * Builds the emoji face list from a JSON array file under the app's external files directory.
 * readEmojiJson returns the raw text, and loadFaces turns each array element into a Face from its
 * name, thumb_path and img_path fields.
 */
package cn.galvivo.module_chat.util;

import cn.galvivo.module_chat.bean.Face;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.AppContext;

public class EmojiFaceLoader {

    public static List<Face> loadFaces(){
        List<Face> faces = new ArrayList<>();
        try {
            // A read failure yields an empty string, which JSONArray rejects, so the list comes
            // back empty; an element missing one of the fields ends the loop but keeps the faces
            // added before it.
            String faceString = readEmojiJson();
            JSONArray array = new JSONArray(faceString);
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                Face face = new Face();
                face.setName(object.getString("name"));
                face.setCoverPath(object.getString("thumb_path"));
                face.setPath(object.getString("img_path"));
                faces.add(face);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return faces;
    }

    public static String readEmojiJson() {

        StringBuilder result = new StringBuilder();

        try {
            File faceDir = AppContext.INSTANCE.getAppContext().getExternalFilesDir("ColorvGroup");
            // When the external files directory is unavailable, the path falls back to the
            // relative emoji/v4_gif.json.
            String absolutePath = faceDir == null ? "" : faceDir.getAbsolutePath() + "/";
            File file = new File(absolutePath + "emoji/v4_gif.json");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line;
            // Lines are joined with no newline between them, which JSON parsing does not need
            // between tokens.
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
