/*
 * Gson-mapped details of a shared group, adding authority, user count and a raw user list to the
 * fields from SharedDeviceInfoForGroupBase. Time exports delegate to the base class. The separate
 * ToDate methods route through the base class's epoch-time converters instead of the plain
 * exports. exportUserInfo turns each inner string list into an account and email pair.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import tw.lanmeto.log.Debug;

public class ResponseSharedGroupInfoGet extends SharedDeviceInfoForGroupBase {
    public static final int GROUP_USER = 2;
    public static final int GROUP_Manager = 1;

    @SerializedName("authority")
    protected Integer authority;

    @SerializedName("numbers_of_users")
    protected Integer numbersOfUsers;

    /**
     * Each inner list holds the account first and the email second; only those two positions are
     * read.
     */
    @SerializedName("user")           //: 使用者信息 (名稱、email)
    protected List<List<String>> user;

    @Override
    @Nullable
    public Date exportActiveTime() {
        return super.exportActiveTime();
    }

    /**
     * Unlike exportActiveTime, this reads the active time through the base class's epoch-based
     * converter.
     */
    @Nullable
    public Date exportActiveTimeToDate() {
        return super.exportActiveEpochTimeToDate();
    }

    @Override
    @Nullable
    public Date exportExpiryTime() {
        return super.exportExpiryTime();
    }

    /**
     * Same as the active-time variant: uses the base class's epoch converter for the expiry time.
     */
    @Nullable
    public Date exportExpiryTimeToDate() {
        return super.exportExpiryEpochTimeToDate();
    }

    @Override
    @Nullable
    public List<SharedDeviceInfoBase.FixTime> exportFixTime() {
        return super.exportFixTime();
    }

    @Override
    @Nullable
    public TimeZone exportTimeZone() {
        return super.exportTimeZone();
    }

    /**
     * Never returns null: a null or empty user list yields an empty list, so callers need no null
     * check.
     */
    @NonNull
    public List<UserInfo> exportUserInfo() {
        List<UserInfo> responseUserInfo = new ArrayList<>();
        if (this.user == null || this.user.size() <= 0) {
            return responseUserInfo;
        }

        for (List<String> uerInfo: this.user) {
            // Entries with fewer than two strings are logged and skipped, so [["a","a@x"],["b"]]
            // yields one UserInfo. Elements after the second are ignored.
            if (uerInfo.size() < 2) {
                Debug.invalidPrecondition();
                continue;
            }
            String account = uerInfo.get(0);
            String email = uerInfo.get(1);
            responseUserInfo.add(new UserInfo(account,email));
        }
        return responseUserInfo;
    }

    // Getter
    @Nullable
    public Integer getAuthority() {
        return this.authority;
    }

    public Integer getNumbersOfUsers() {
        return numbersOfUsers;
    }

    @Nullable
    public String getSchedulerNumber() {
        return schedulerNumber;
    }

    @Nullable
    public String getShareNumber() {
        return share_number;
    }

    public List<List<String>> getUser() {
        return user;
    }

    /**
     * Pair built by exportUserInfo from the first two strings of each user entry, with no setters.
     */
    public static class UserInfo {
        @NonNull
        private String account;
        @NonNull
        private String email;

        public UserInfo(@NonNull String account, @NonNull String email) {
            this.account = account;
            this.email = email;
        }

        @NonNull
        public String getAccount() {
            return account;
        }

        @NonNull
        public String getEmail() {
            return email;
        }
    }
}
