/*
 * Carries a start date and an end date. The constructor stores both references as given and does
 * not check their order or whether either is null.
 */
package tw.evvedor.events;

import java.util.Date;

public class PtEventRefreshEvent {
    public Date startDate, endDate;

    public PtEventRefreshEvent(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }
}
