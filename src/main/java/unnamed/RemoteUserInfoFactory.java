/*
 * Constructs a new MediaSessionManager.RemoteUserInfo from a package name, process id and user id,
 * passing all three straight to the Android constructor and returning the instance.
 */
package unnamed;

import android.media.session.MediaSessionManager;

public abstract class RemoteUserInfoFactory {
	public static MediaSessionManager.RemoteUserInfo newUserInfo(String packageName, int pid,
			int uid) {
		MediaSessionManager.RemoteUserInfo userInfo =
				new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
		return userInfo;
	}
}
