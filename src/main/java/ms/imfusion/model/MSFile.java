package ms.imfusion.model;

/**
 * One row of the local file chooser: a file, a folder, or the "Parent Directory" row that leads up.
 */
public class MSFile {

    private final String name;
    private final String extra;
    private final String path;
    private final String type;
    private final String length;
    private final long updatedAt;
    private boolean selected;

    /**
     * @param type   "file", "folder" or "Parent Directory"
     * @param extra  the second line shown under the name
     * @param length size in bytes, as text
     */
    public MSFile(String name, String extra, String path, String type, String length, long updatedAt) {
        this.name = name;
        this.extra = extra;
        this.path = path;
        this.type = type;
        this.length = length;
        this.updatedAt = updatedAt;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public String getLength() {
        return length;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
