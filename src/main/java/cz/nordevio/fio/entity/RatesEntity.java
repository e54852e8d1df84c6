/*
 * Holds one exchange-rate record between two currencies, identified by id and ticker, with its
 * buying and selling rate, and lets Android pass it between components as a Parcelable.
 * writeToParcel and the private Parcel constructor must stay in step: both handle the two ids,
 * then the two tickers, then the buying and selling rate, in that same order, because a Parcel is
 * read back strictly in the order it was written.
 */
package cz.nordevio.fio.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class to store downloaded currencies rates
 */
public class RatesEntity implements Parcelable {

    private Long currency1Id;
    private Long currency2Id;
    private String currency1Ticker;
    private String currency2Ticker;
    private Double buyingRate;
    private Double sellingRate;


    /**
     * Default (empty) constructor.
     */
    public RatesEntity() {
    }


    public Long getCurrency1Id() {
        return currency1Id;
    }


    public void setCurrency1Id(Long currency1Id) {
        this.currency1Id = currency1Id;
    }


    public Long getCurrency2Id() {
        return currency2Id;
    }


    public void setCurrency2Id(Long currency2Id) {
        this.currency2Id = currency2Id;
    }


    public String getCurrency1Ticker() {
        return currency1Ticker;
    }


    public void setCurrency1Ticker(String currency1Ticker) {
        this.currency1Ticker = currency1Ticker;
    }


    public String getCurrency2Ticker() {
        return currency2Ticker;
    }


    public void setCurrency2Ticker(String currency2Ticker) {
        this.currency2Ticker = currency2Ticker;
    }


    public Double getBuyingRate() {
        return buyingRate;
    }


    public void setBuyingRate(Double buyingRate) {
        this.buyingRate = buyingRate;
    }


    public Double getSellingRate() {
        return sellingRate;
    }


    public void setSellingRate(Double sellingRate) {
        this.sellingRate = sellingRate;
    }


    public int describeContents() {
        return 0;
    }


    /**
     * Precondition: both ids and both rates must be set, because writeLong and writeDouble unbox
     * the Long and Double fields and a null one throws a NullPointerException. The tickers may be
     * null.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(currency1Id);
        out.writeLong(currency2Id);
        out.writeString(currency1Ticker);
        out.writeString(currency2Ticker);
        out.writeDouble(buyingRate);
        out.writeDouble(sellingRate);
    }


    /**
     * Required by Parcelable: Android looks up this static CREATOR field to rebuild single
     * instances and arrays of them.
     */
    public static final Parcelable.Creator<RatesEntity> CREATOR = new Parcelable.Creator<RatesEntity>() {
        public RatesEntity createFromParcel(Parcel in) {
            return new RatesEntity(in);
        }


        public RatesEntity[] newArray(int size) {
            return new RatesEntity[size];
        }
    };


    private RatesEntity(Parcel in) {
        currency1Id = in.readLong();
        currency2Id = in.readLong();
        currency1Ticker = in.readString();
        currency2Ticker = in.readString();
        buyingRate = in.readDouble();
        sellingRate = in.readDouble();
    }
}
