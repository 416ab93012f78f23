/*
 * Holds the paging and filter values of a clock-in history query. Gson sends limit and skip for
 * paging, the company id, and the start and end times as longs, under camel-case keys.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

public class RequestQueryClockInHistory {
	@SerializedName("limit")
	protected int limit;
	@SerializedName("skip")
	protected int skip;
	@SerializedName("companyId")
	protected String companyId;
	@SerializedName("startTime")
	protected long startTime;
	@SerializedName("endTime")
	protected long endTime;

	/**
	 * Values are stored as given, with no check on ordering or sign.
	 */
	public RequestQueryClockInHistory(int limit, int skip, String companyId, long startTime, long endTime) {
		this.limit = limit;
		this.skip = skip;
		this.companyId = companyId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public String getCompanyId() {
		return companyId;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getLimit() {
		return limit;
	}

	public int getSkip() {
		return skip;
	}

	public long getStartTime() {
		return startTime;
	}
}
