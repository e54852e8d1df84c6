package cz.nordevio.fio.entity;

/**
 * One branch of the branch list: its id, name and map position. The rest of a branch is in
 * BranchDetailEntity, loaded on demand.
 */
public class BranchEntity {
	
	private Long id;
	private String name;
	private Double latitude;
	private Double longitude;
	
	/**
	 * Values are stored as given, including null. Callers that place the branch on a map must
	 * check latitude and longitude.
	 */
	public BranchEntity(Long id, String name, Double latitude, Double longitude) {
		this.id = id;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

}
