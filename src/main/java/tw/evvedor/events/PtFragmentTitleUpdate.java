/*
 * Carries one title string; FragmentHistoricalMessageHome posts it as a sticky event when it
 * starts.
 */
package tw.evvedor.events;

public class PtFragmentTitleUpdate {
    public String title;

    public PtFragmentTitleUpdate(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
