package cn.galvivo.pgcvideomaker.multiphoto;

// 多图
public class MultiPhotosBean {
    /**
     * index is the position the preview scrolls to on open; style 1 shows the delete button.
     */
    public String[] photos;
    public int index;
    // 浏览模式 0-浏览 1-可编辑
    public int style;
}
