/*
 * Wraps a plain-text UART command in a UART POST, storing it in the PKCMD field with a source tag
 * and CRLF appended. It also installs a checker that matches replies containing the untagged
 * command. The source tag holds the user id in hex when preferences allow showing the name, and a
 * fixed placeholder otherwise. getDataStr returns the full PKCMD text.
 */
package tw.selvitro.model.command;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class PkUartV1 extends PkCmdV1 {
    public static final String NOTIFY_SRC_GDPR_NOT_SHOW_NAME = "P9999999";

    @Nullable
    private String mCmdKey;

    public PkUartV1(@Nullable SharedPreferencesDatabase sharedPreferencesDatabase, String cmdKey) {
        super();

        // Without preferences the object keeps the base defaults: empty CMD, GET, no DATA and no
        // checker. Replies then never match, and getDataStr returns an empty string.
        if (sharedPreferencesDatabase == null) {
            return;
        }

        setCmd("UART");
        setAction("POST");

        PKUser pkUser = sharedPreferencesDatabase.getWithLoadUserInfo();
        mCmdKey = cmdKey;

        String combinationCmdKey; // cmdKey will mix notify_src
        if (sharedPreferencesDatabase.isGdprShowName()) {
            String userId;
            if (pkUser != null) {
                // The id is zero-padded to at least seven uppercase hex digits, e.g. 26 gives
                // 000001A and the tag ";src=P000001A".
                userId = String.format("%07X", pkUser.getId());
            }
            else {
                userId = "Unknown";
            }

            // Commands that are too long are only logged, not cut, and the check runs only in this
            // branch.
            if (cmdKey.length() > 490) {
                Debug.logError("The length of cmd is too large, please make sure wifi tutk controller command length limitation. length = " + cmdKey.length());
            }
            combinationCmdKey = cmdKey + ";src=P" + userId;
        }
        else {
            combinationCmdKey = cmdKey + ";src=" + NOTIFY_SRC_GDPR_NOT_SHOW_NAME;
        }

        try {
            // The doubled backslashes leave the JSON escapes for CR and LF in the text, so the
            // parsed PKCMD ends in a real carriage return and line feed.
            setData(new JSONObject(
                    "{" +
                            "\"PKCMD\":" + "\"" + combinationCmdKey + "\\r\\n" + "\"" +
                            "}"
            ));

            setDataResponseChecker(new DataResponseChecker() {
                @Override
                public boolean isCorrespondingTypeResponse(@Nullable String dataResponse) {
                    // Matching looks for the untagged cmdKey, so the src suffix and CRLF need not
                    // appear in the reply.
                    return dataResponse != null && mCmdKey != null && dataResponse.contains(mCmdKey);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDataStr() {
        if (data != null) {
            String dataResponse;
            try {
                // Returns the full PKCMD text, including the src tag and CRLF; missing data or a
                // missing key gives an empty string.
                dataResponse = data.getString("PKCMD");
                return dataResponse;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
