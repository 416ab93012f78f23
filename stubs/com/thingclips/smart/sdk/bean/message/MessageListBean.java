// Stand-in for the Tuya (thingclips) IoT SDK, which the package registry does not serve: state in memory, no network.
package com.thingclips.smart.sdk.bean.message;

import java.util.List;

public class MessageListBean {
    private final List<MessageBean> datas;

    public MessageListBean(List<MessageBean> datas) {
        this.datas = datas;
    }

    public List<MessageBean> getDatas() {
        return datas;
    }
}
