/*
 * Lists notification categories. Each constant carries a channel id, a channel display name and a
 * group key, and GENERAL is the only category.
 */
package zaltanex.zillersong.mobile.activity.Type;

public enum TypePush {
    GENERAL("tr_general", "일반", "100");

    private String channelId;
    private String channelName;

    private String groupKey;

    TypePush(String channelId, String channelName, String groupKey) {
        this.channelId = channelId;
        this.channelName = channelName;

        this.groupKey = groupKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGroupKey() {
        return groupKey;
    }
}
