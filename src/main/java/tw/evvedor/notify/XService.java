/*
 * Adds nothing to JCommonService; all behavior is inherited.
 */
package tw.evvedor.notify;

import cn.jpush.android.service.JCommonService;

public class XService extends JCommonService {
}
