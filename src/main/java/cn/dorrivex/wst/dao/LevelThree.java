/*
 * Third-level category item with id, name and image address, nested in CataloguesLevelTwo lists.
 */
package cn.dorrivex.wst.dao;

public class LevelThree {
    public long levelThreeId;
    public String levelThreeName;
    public String levelThreeImageUrl;

    /**
     * Prints all three fields, quoting the name and image address.
     */
    @Override
    public String toString() {
        return "LevelThree{" +
                "levelThreeId=" + levelThreeId +
                ", levelThreeName='" + levelThreeName + '\'' +
                ", levelThreeImageUrl='" + levelThreeImageUrl + '\'' +
                '}';
    }
}
