package tw.evvedor.gdpr;

/**
 * One row of TwoLineAdapter: a title line above a description line.
 */
public class TwoLineItem {
    public String title;
    public String description;

    public TwoLineItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
