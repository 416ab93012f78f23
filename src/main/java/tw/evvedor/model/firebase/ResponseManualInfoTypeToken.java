/*
 * Gson type token that carries the full generic type of WrapperRemoteConfig.ResponseManualInfoGet.
 */
package tw.evvedor.model.firebase;

import com.google.gson.reflect.TypeToken;

class ResponseManualInfoTypeToken extends TypeToken<WrapperRemoteConfig.ResponseManualInfoGet> {
}
