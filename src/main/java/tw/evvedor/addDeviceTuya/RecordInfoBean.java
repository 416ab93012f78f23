package tw.evvedor.addDeviceTuya;

import java.util.List;

import com.thingclips.smart.camera.middleware.cloud.bean.TimePieceBean;

/**
 * The record slices of one day as the camera's playback query returns them in JSON: how many
 * there are, and the slices.
 */
public class RecordInfoBean
{
    private int count;
    private List<TimePieceBean> items;

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public List<TimePieceBean> getItems()
    {
        return items;
    }

    public void setItems(List<TimePieceBean> items)
    {
        this.items = items;
    }
}
