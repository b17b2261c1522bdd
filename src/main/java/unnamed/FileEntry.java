/*
 * Extends BaseEntry with public title and target strings, passing zero as the superclass
 * constructor's last argument.
 */
package unnamed;

public final class FileEntry extends BaseEntry {
    public String title;
    public String target;

    public FileEntry(String name, String description, long when, String title, String target) {
        super(when, description, name, 0);
        this.title = title;
        this.target = target;
    }
}
