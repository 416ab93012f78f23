/*
 * Holds one company id for a disconnect request, sent by Gson under companyId.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestDisconnectKaitronCompany {
	@SerializedName("companyId")
	protected String companyId;

	public RequestDisconnectKaitronCompany(String companyId) {
		this.companyId = companyId;
	}
}
