/*
 * Holds a BaseFragment with the tag string paired with it; both fields are public and mutable.
 */
package app.media.model;

import cn.galvivo.basics.BaseFragment;

public class FragmentTarget {

    public BaseFragment fragment;
    public String tag;

    public FragmentTarget(BaseFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

}
