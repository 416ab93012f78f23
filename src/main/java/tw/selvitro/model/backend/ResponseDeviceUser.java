/*
 * Parses a device's admin, users and share lists and turns them into a tree of
 * DeviceUserRelationship nodes. exportOwnerDeviceUserRelationship puts the admin at the root and
 * each generic user as a direct child. It then attaches each share user under the node whose user
 * id string equals that share user's sharer value, found through a map of all nodes. The resulting
 * nodes can be searched by account, flattened into id-keyed maps, or pruned by user id, and each
 * of these walks the child lists depth first.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.lanmeto.log.Debug;

public class ResponseDeviceUser
    implements Serializable
{
    /**
     * Fields are public and boxed, so an absent key gives null rather than 0 or false.
     */
    public class User implements Cloneable, Serializable
    {
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("account")
        @Expose
        public String account;
        @SerializedName("is_use")
        @Expose
        public Boolean isUse;
        @SerializedName("first_name")
        @Expose
        public String firstName;
        @SerializedName("last_name")
        @Expose
        public String lastName;
        @SerializedName("email")
        @Expose
        public String email;
        @SerializedName("authority")
        @Expose
        public String authority;
        @SerializedName("home_address")
        @Expose
        public String homeAddress;
        @SerializedName("is_restricted_by_usage")
        @Expose
        public Boolean isRestrictedByUsage;
        @SerializedName("group_id")
        @Expose
        public String groupId = "";

        /**
         * Object.clone makes a shallow copy of the same runtime class, so cloning a ShareUser
         * yields a ShareUser that shares the same Integer, String and Boolean references. Because
         * User implements Cloneable, the catch branch is not reached; if it were, the method would
         * return null.
         */
        @Override
        public User clone()
        {
            User rUser = null;
            try
            {
                rUser = (User) super.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }

            return rUser;
        }
    }

    public class DeviceUserRelationship
    {
        /**
         * A null rUser is accepted and gives a node with no user. The child list is always created
         * empty.
         */
        public DeviceUserRelationship(@Nullable User rUser)
        {
            this.user = rUser;
            this.childDeviceUserRelationshipList = new ArrayList<>();
        }

        //region private operations
        private int getUserId(@NonNull DeviceUserRelationship rDeviceUserRelationship, String account)
        {
            if (rDeviceUserRelationship.user != null && rDeviceUserRelationship.user.account.equals(account))
                return rDeviceUserRelationship.user.id;

            for (DeviceUserRelationship rChildDeviceUserRelationship : rDeviceUserRelationship.childDeviceUserRelationshipList)
            {
                // A null child is logged and skipped, so one bad entry does not stop the search.
                if (rChildDeviceUserRelationship == null)
                {
                    Debug.invalidPrecondition();
                    continue;
                }

                int userId = getUserId(rChildDeviceUserRelationship, account);
                if (userId > 0)
                    return userId;
            }

            return 0;
        }

        /**
         * Returns true when this node holds userId or one of its descendants did. The parent of
         * the matching node then drops it from its list, which removes that user and the whole
         * subtree under them. Only the first match in depth-first order is removed. A match at the
         * starting node returns true without removing anything.
         */
        private boolean removeUserFromRelationship(@NonNull DeviceUserRelationship rDeviceUserRelationship, int userId)
        {
            if (rDeviceUserRelationship.user != null && rDeviceUserRelationship.user.id != null && userId == rDeviceUserRelationship.user.id)
                return true;

            for (DeviceUserRelationship rChildDeviceUserRelationship : rDeviceUserRelationship.childDeviceUserRelationshipList)
            {
                if (rChildDeviceUserRelationship == null)
                {
                    Debug.invalidPrecondition();
                    continue;
                }

                if (removeUserFromRelationship(rChildDeviceUserRelationship, userId))
                {
                    // The method returns straight after removing, so the for-each loop never
                    // advances over the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    rDeviceUserRelationship.childDeviceUserRelationshipList.remove(rChildDeviceUserRelationship);
                    return true;
                }
            }

            return false;
        }
        //endregion

        //region public operations
        public void addChildDeviceUserRelationship(@NonNull DeviceUserRelationship relationship)
        {
            this.childDeviceUserRelationshipList.add(relationship);
        }

        public int getUserIdByAccount(String account)
        {
            return getUserId(this, account);
        }

        /**
         * @return tw.selvitro.model.backend.ResponseDeviceUser.DeviceUserRelationship.user所持有的对象
         */
        @NonNull
        public List<DeviceUserRelationship> getChildDeviceUserRelationshipList()
        {
            return this.childDeviceUserRelationshipList;
        }

        @Nullable
        public User getUser()
        {
            return this.user;
        }

        /**
         * @return tw.selvitro.model.backend.ResponseDeviceUser.DeviceUserRelationship.user所持有的对象
         */
        @NonNull
        public Map<String, User> exportAllChildUserMap()
        {
            Map<String, User> mUserMap = new HashMap<>();
            for (DeviceUserRelationship rDeviceUserRelationship : this.childDeviceUserRelationshipList)
            {
                User rUser = rDeviceUserRelationship.getUser();
                if (rUser == null)
                {
                    Debug.invalidPrecondition();
                    continue;
                }

                mUserMap.put(rUser.id + "", rUser);
                mUserMap.putAll(rDeviceUserRelationship.exportAllChildUserMap());
            }

            return mUserMap;
        }

        @NonNull
        public Map<String, User> exportAllUserMap()
        {
            // This node's own user is put last, so it replaces any descendant with the same id. A
            // null id gives the key "null".
            Map<String, User> mUserMap = this.exportAllChildUserMap();
            if (this.user != null)
                mUserMap.put(this.user.id + "", this.user);
            else
                Debug.logError("Invalid Owner.");

            return mUserMap;
        }

        @Nullable
        public DeviceUserRelationship removeUser(int userId)
        {
            // The removal result is ignored and this node is returned whether or not the user was
            // found; the root's own user cannot be removed this way.
            removeUserFromRelationship(this, userId);

            return this;
        }
        //endregion

        @Nullable
        private User user;
        @NonNull
        private List<DeviceUserRelationship> childDeviceUserRelationshipList;
    }

    /**
     * Becomes the root node's user; if "admin" is absent, the root has no user.
     */
    @SerializedName("admin")
    @Expose
    private User adminUser;
    @SerializedName("users")
    @Expose
    private ArrayList<User> genericUsers = new ArrayList<>();
    @SerializedName("share")
    @Expose
    private ArrayList<ShareUser> shareUsers = new ArrayList<>();

    public ArrayList<ShareUser> getShareUsers()
    {
        return this.shareUsers;
    }

    public class ShareUser extends User
    {
        @SerializedName("sharer")
        @Expose
        public String sharer;
        @SerializedName("hash")
        @Expose
        public String hash;
        @SerializedName("dynamic_link")
        @Expose
        public String dynamicLink;
    }

    //region Getters
    public User getAdminUser()
    {
        return this.adminUser;
    }

    public ArrayList<User> getGenericUsers()
    {
        return this.genericUsers;
    }
    //endregion

    //region public operations
    /**
     * @return DeviceUserRelationship.getUser() = admin
     *         DeviceUserRelationship.getChildDeviceUserRelationshipList[ : ] = 非share, share
     */
    @NonNull
    public DeviceUserRelationship exportOwnerDeviceUserRelationship(@NonNull String uid)
    {
        // Maps each user id string to its node so that share users can find their sharer. The
        // admin and the generic users are indexed before any share user is attached.
        Map<String, DeviceUserRelationship> mDeviceUserRelationsnipMap = new HashMap<>();

        DeviceUserRelationship rOwnerDeviceUserRelationship = new DeviceUserRelationship(this.adminUser);
        this.putIntoDeviceUserRelationshipMap(mDeviceUserRelationsnipMap, rOwnerDeviceUserRelationship);

        if (this.genericUsers != null)
        {
            for (User rDeviceUser : this.genericUsers)
            {
                DeviceUserRelationship rDeviceUserRelationship = new DeviceUserRelationship(rDeviceUser);
                rOwnerDeviceUserRelationship.addChildDeviceUserRelationship(rDeviceUserRelationship);

                this.putIntoDeviceUserRelationshipMap(mDeviceUserRelationsnipMap, rDeviceUserRelationship);
            }
        }

        if (this.shareUsers != null)
        {
            // All share users are indexed first and attached afterwards, so a share user can hang
            // under another share user whatever their order in the list. For example, if share
            // user 7 has sharer "5" and user 5 is a share user listed after 7, node 5 is already
            // in the map when 7 is attached.
            List<DeviceUserRelationship> shareDeviceUserRelationshipList = new ArrayList<>();
            for (ShareUser rDeviceUser : this.shareUsers)
            {
                DeviceUserRelationship rDeviceUserRelationship = new DeviceUserRelationship(rDeviceUser);

                this.putIntoDeviceUserRelationshipMap(mDeviceUserRelationsnipMap, rDeviceUserRelationship);
                shareDeviceUserRelationshipList.add(rDeviceUserRelationship);
            }

            // Attach each share user under the relationship of the user who shared the device
            for (DeviceUserRelationship rDeviceUserRelationship : shareDeviceUserRelationshipList)
            {
                if (!(rDeviceUserRelationship.getUser() instanceof ShareUser))
                {
                    Debug.invalidPrecondition();
                    continue;
                }

                String sharerId = ((ShareUser) rDeviceUserRelationship.getUser()).sharer;
                if (sharerId == null)
                {
                    Debug.logError("ShareUsers but no sharer, uid = " + uid + ", userId = " + ((ShareUser) rDeviceUserRelationship.getUser()).id);
                    continue;
                }

                DeviceUserRelationship rSharerRelationShip = mDeviceUserRelationsnipMap.get(sharerId);
                // A share user whose sharer matches no parsed user is logged and left out of the
                // tree entirely.
                if (rSharerRelationShip == null)
                {
                    Debug.logError("The sharer already cannot access this device, uid = " + uid + ", userId = " + ((ShareUser) rDeviceUserRelationship.getUser()).id + ", sharer = " + sharerId);
                    continue;
                }

                rSharerRelationShip.addChildDeviceUserRelationship(rDeviceUserRelationship);
            }
        }

        return rOwnerDeviceUserRelationship;
    }
    //endregion

    //region private operations
    private void putIntoDeviceUserRelationshipMap(@NonNull Map<String, DeviceUserRelationship> mDeviceUserRelationshipMap, @NonNull DeviceUserRelationship rDeviceUserRelationship)
    {
        User rUser = rDeviceUserRelationship.getUser();
        // Nodes without a user are not indexed, so nothing can be attached under them by sharer
        // id.
        if (rUser == null)
            return;

        // Keys use id + "" so they can match the String sharer field; with equal ids, the later
        // node replaces the earlier one in the map.
        mDeviceUserRelationshipMap.put(rUser.id + "", rDeviceUserRelationship);
    }
    //endregion
}
