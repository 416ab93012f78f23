/*
 * Buffers a notification's title and content; clear resets both to empty strings rather than null,
 * and only content has a getter.
 */
package tw.evvedor.ViewModel;

import androidx.lifecycle.ViewModel;

public class TuyaNotificationBufferModel extends ViewModel {
    public String title;
    public String content;

    public String getContent() {
        return this.content;
    }

    public void clear() {
        this.content = "";
        this.title = "";
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
