/*
 * Base for token requests. It holds the OAuth-style fields and turns up to two deep-link URIs, one
 * for personal and one for group shared PINs, into lists of hashes. The constructor runs each URI
 * through exportToHashList independently. A list field is filled only when parsing succeeds and
 * stays null otherwise. Scope, grant type, credentials, app type and refresh token are not set
 * here.
 */
package tw.selvitro.model.backend;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import tw.lanmeto.log.Debug;

public abstract class RequestToken
{
    //
    // fields
    //

    @SerializedName("scope")
    protected String scope;

    @SerializedName("grant_type")
    protected String grant_type;

    @SerializedName("username")
    protected String username;

    @SerializedName("password")
    protected String password;

    @SerializedName("app_type_index")
    protected int app_type_index;

    @SerializedName("refresh_token")
    protected String refresh_token;

    @SerializedName("hash")
    protected ArrayList<String> hashList;

    @SerializedName("group_hash")
    protected ArrayList<String> groupHashList;

    //
    // constant
    //
    private static final String DEEP_LINK_TOKEN_PRE_SYMBOL = "token%3D%5B";
    /**
     * Closing marker of the token list. It is used with String.split, so it is read as a regex,
     * which works here because it holds no regex metacharacters.
     */
    private static final String DEEP_LINK_TOKEN_POST_SYMBOL = "%5D";
    /**
     * Each hash is wrapped in this quote character. Commas separate the wrapped items.
     */
    private static final String DEEP_LINK_TOKEN_HASH_SYMBOL = "'";

    //
    // allocator/initializer/finalizer
    //

    public RequestToken(final @Nullable Uri uri,
                        final @Nullable Uri uriGroup)
    {
        // The parsed result is copied into a fresh list owned by this request.
        final ArrayList<String> personSharedPinHash = exportToHashList(uri);
        if (personSharedPinHash != null)
        {
            this.hashList = new ArrayList<>();
            this.hashList.addAll(personSharedPinHash);
        }

        // The group URI is parsed on its own, so a bad group link leaves groupHashList null
        // without affecting hashList.
        final ArrayList<String> groupSharedPinHash = exportToHashList(uriGroup);
        if (groupSharedPinHash != null)
        {
            this.groupHashList = new ArrayList<>();
            this.groupHashList.addAll(groupSharedPinHash);
        }
    }

    //
    // private instance method
    //

    @Nullable
    private ArrayList<String> exportToHashList(final @Nullable Uri uri)
    {
        // A missing URI is not an error: it just yields no list and logs nothing.
        if (uri == null)
        {
            return null;
        }

        String deepLinkStr = uri.toString();

        if (!deepLinkStr.contains(DEEP_LINK_TOKEN_PRE_SYMBOL))
        {
            Debug.logError("Invalid Pre-Symbol, deepLinkStr = " + deepLinkStr);
            return null;
        }

        if (!deepLinkStr.contains(DEEP_LINK_TOKEN_POST_SYMBOL))
        {
            Debug.logError("Invalid Post-Symbol, deepLinkStr = " + deepLinkStr);
            return null;
        }

        // Index 1 is the text after the first opening marker, up to a second opening marker if one
        // appears. For example, "…token%3D%5B'abc','def'%5D…" gives "'abc','def'%5D…".
        String deepLinkHashStr = deepLinkStr.split(DEEP_LINK_TOKEN_PRE_SYMBOL)[1];
        // The limit of -1 keeps trailing empty parts. Element 0 is then the text before the first
        // closing marker: "'abc','def'".
        String[] deepLinkHashListRaw = deepLinkHashStr.split(DEEP_LINK_TOKEN_POST_SYMBOL, -1);
        String deepLinkHash = deepLinkHashListRaw[0];

        // split never yields null, so this really catches the empty case, where the closing marker
        // directly follows the opening one.
        if (deepLinkHash == null || deepLinkHash.length() < 1)
        {
            Debug.logError("Invalid deepLinkHashStr, deepLinkStr = " + deepLinkStr);
            return null;
        }

        ArrayList<String> personSharedPinHashList = new ArrayList<>();
        // "'abc','def'" splits into "'abc'" and "'def'".
        for (String deepLinkHashRaw : deepLinkHash.split(","))
        {
            if (!deepLinkHashRaw.contains(DEEP_LINK_TOKEN_HASH_SYMBOL))
            {
                Debug.logError("Invalid deepLinkHash, deepLinkStr = " + deepLinkStr);
                return null;
            }

            // "'abc'" split on the quote gives "" and "abc", so element 1 is the bare hash "abc".
            String deepLinkHashItem = deepLinkHashRaw.split(DEEP_LINK_TOKEN_HASH_SYMBOL)[1];
            personSharedPinHashList.add(deepLinkHashItem);
        }

        // This can still happen after the empty check: text made only of commas, such as ",",
        // splits into an empty array, so the loop adds nothing.
        if (personSharedPinHashList.size() < 1)
        {
            Debug.invalidPrecondition();
            return null;
        }

        return personSharedPinHashList;
    }
}
