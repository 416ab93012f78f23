package tw.evvedor.punchcard

/**
 * 打卡清單項目
 *
 * @property company 打卡紀錄帶的 企業名稱
 * @property userName 打卡紀錄帶的 當事人名稱
 * @property userId 打卡紀錄帶的 當事人ID
 * @property viewType 清單項目的顯示類型
 * @property companyId 該企業的id
 */
data class ItemClockInInfo(
    val company: String,
    val userName: String,
    val userId: String,
    val viewType: Int,
    val companyId: String,
    ) {
    /**
     * The empty companion object allows companion extensions such as
     * ItemClockInInfo.Companion.foo() to be declared elsewhere.
     */
    companion object
}
