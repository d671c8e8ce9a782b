package com.dorvevel.dwuliu.bean;

import java.io.Serializable;

/**
 * 选择的地区：省、市、区县的名称和编号。regionId 为最后选中一级的编号。
 */
public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String province;
	private String city;
	private String district;
	private String regionId;
	private String provinceCode;
	private String cityCode;
	private String districtCode;
	private String pinyin;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	/**
	 * 地区名的拼音(搜索表 area_pinyin 列)
	 */
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
