/*
 * Holds SQL UPDATE statements for the Account table.
 */
package cn.dorrivex.wst.constant;

/**
 * 更新数据使用
 */
public class Update {

	public static final String ACCOUNT = "UPDATE ACCOUNT SET UserType = ?, NickyName = ?, CompanyName = ?,"
			+ " Province = ?, City = ?, Address = ?, OpenningBank = ?, BankBranch = ?, BankAccount = ?,"
			+ " BankAccountName = ? WHERE UserId = ?;";

	/**
	 * Has no WHERE clause, so the new Avatar is written to every Account row.
	 */
	public static final String AVATAR = "UPDATE ACCOUNT SET Avatar = ?";

}
