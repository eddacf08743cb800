/*
 * ORMLite entity for table tb_order, where each row records one purchase order: order id, creation
 * timestamp, account, product id, channel, currency and pay type. Every field is stored in a
 * column named after it. The database assigns id on insert. The class exposes getters and setters
 * for every field except id, and toString prints all fields except id. The channel is kept as a
 * String here, while PayMentModel holds channelType as an int, so values copied between the two
 * must be converted.
 */
package com.lemon.coolchat.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_order")
public class OrderRecordModel {

    /**
     * generatedId makes ORMLite assign the key when the row is created. With no accessor, code
     * outside the class never reads or sets it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Order id, held as a long, unlike the int account.
     */
    @DatabaseField(columnName = "oid")
    private long oid;
    /**
     * Stored as a raw long number, with no unit conversion done here.
     */
    @DatabaseField(columnName = "createTime")
    private long createTime;  //时间戳
    @DatabaseField(columnName = "account")
    private int account;
    @DatabaseField(columnName = "productId")
    private String productId; // 内购Id
    @DatabaseField(columnName = "channelType")
    private String channelType; //通道号
    @DatabaseField(columnName = "currency")
    private String currency; //币种
    @DatabaseField(columnName = "payType")
    private int payType; // 支付类型

    public int getAccount() {
        return account;
    }

    public String getChannelType() {
        return channelType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCurrency() {
        return currency;
    }

    public long getOid() {
        return oid;
    }

    public int getPayType() {
        return payType;
    }

    public String getProductId() {
        return productId;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Omits the generated id, so two rows with equal data print the same.
     */
    @Override
    public String toString() {
        return "OrderRecordModel{" +
                "oid=" + oid +
                ", createTime=" + createTime +
                ", account=" + account +
                ", productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", channelType='" + channelType + '\'' +
                ", payType=" + payType +
                '}';
    }
}
