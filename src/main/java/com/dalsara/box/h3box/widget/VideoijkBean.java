/*
 * Plain mutable holder for an id, three strings and a selection flag. Equality and hashing cover
 * the id and the strings but not the flag, so two instances that differ only in selection compare
 * equal.
 */
package com.dalsara.box.h3box.widget;

public class VideoijkBean {

    int id;   //清晰度id
    String stream;  //视频清晰度
    String url;    //下载路径
    String remarks; //备注
    /**
     * This flag is left out of equals and hashCode, so toggling it does not change how the
     * instance matches in a set or map.
     */
    boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        VideoijkBean bean = (VideoijkBean) o;

        if (id != bean.id) return false;
        if (stream != null ? !stream.equals(bean.stream) : bean.stream != null) return false;
        if (url != null ? !url.equals(bean.url) : bean.url != null) return false;
        return remarks != null ? remarks.equals(bean.remarks) : bean.remarks == null;

    }

    @Override
    public int hashCode() {
        // Null strings add 0, matching the null-tolerant checks in equals. For example, id 2 with
        // all strings null gives ((2*31)*31)*31 = 59582.
        int result = id;
        result = 31 * result + (stream != null ? stream.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (remarks != null ? remarks.hashCode() : 0);
        return result;
    }
}
