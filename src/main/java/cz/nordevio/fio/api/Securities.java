/*
 * Carries one security row: its identity, prices, change, volume, daily and annual ranges, bid and
 * ask, currency and value. Values come in only through setters and are returned unchanged; nothing
 * is computed here. Every field is a boxed type, so a field that was never set reads as null, and
 * unboxing it throws NullPointerException.
 */
package cz.nordevio.fio.api;

import java.io.Serializable;

/**
 * One security row of a portfolio or market list. Serializable because the lists are stored in
 * preferences as Base64.
 */
public class Securities implements Serializable {

	/**
	 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
	 * or retyping a field changes it, and lists stored before that change then fail to
	 * deserialize.
	 */
	private Long id;
	/**
	 * This field has a setter but no getter here, yet it is still written when the object is
	 * serialized.
	 */
	private Integer delay;
	private String ticker;
	private String title;
	private String market;
	private Double price;
	private Double amount;
	private Double changeInPer;
	private Double change;
	private Double volumeInTh;
	private Double dailyRangeMin;
	private Double dailyRangeMax;
	private Double annualRangeMin;
	private Double annualRangeMax;
	private Double bid;
	private Double ask;
	/**
	 * Like delay, this can be set but is not returned by any method of this class.
	 */
	private Double assets;
	private String currency;
	private Boolean hasDetail;
	/**
	 * Like every other field, this holds only what setActualValue stores; nothing here derives it
	 * from price or amount.
	 */
	private Double actualValue;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public Double getChangeInPer() {
		return changeInPer;
	}

	public void setChangeInPer(Double changeInPer) {
		this.changeInPer = changeInPer;
	}

	public Double getChange() {
		return change;
	}

	public void setChange(Double change) {
		this.change = change;
	}

	public Double getVolumeInTh() {
		return volumeInTh;
	}

	public void setVolumeInTh(Double volumeInTh) {
		this.volumeInTh = volumeInTh;
	}

	public Double getDailyRangeMin() {
		return dailyRangeMin;
	}

	public void setDailyRangeMin(Double dailyRangeMin) {
		this.dailyRangeMin = dailyRangeMin;
	}

	public Double getDailyRangeMax() {
		return dailyRangeMax;
	}

	public void setDailyRangeMax(Double dailyRangeMax) {
		this.dailyRangeMax = dailyRangeMax;
	}

	public Double getAnnualRangeMin() {
		return annualRangeMin;
	}

	public void setAnnualRangeMin(Double annualRangeMin) {
		this.annualRangeMin = annualRangeMin;
	}

	public Double getAnnualRangeMax() {
		return annualRangeMax;
	}

	public void setAnnualRangeMax(Double annualRangeMax) {
		this.annualRangeMax = annualRangeMax;
	}

	public Double getBid() {
		return bid;
	}

	public void setBid(Double bid) {
		this.bid = bid;
	}

	public Double getAsk() {
		return ask;
	}

	public void setAsk(Double ask) {
		this.ask = ask;
	}

	public void setAssets(Double assets) {
		this.assets = assets;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Returns the boxed flag, so if (s.hasDetail()) throws NullPointerException when the flag was
	 * never set.
	 */
	public Boolean hasDetail() {
		return hasDetail;
	}

	public void setHasDetail(Boolean hasDetail) {
		this.hasDetail = hasDetail;
	}

	public Double getActualValue() {
		return actualValue;
	}

	public void setActualValue(Double actualValue) {
		this.actualValue = actualValue;
	}

}
