/*
 * Carries one branch's contact details (name, address, phone, email, two time fields and a note)
 * and lets Android pass it between components as a Parcelable. writeToParcel and the private
 * Parcel constructor must handle the same ten fields in the same order: a long id, then nine
 * strings. Changing one side alone would shift every field after it.
 */
package cz.nordevio.fio.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchDetailEntity implements Parcelable {
	
	private long id; 
	private String name;
	private String city;
	private String street;
	private String postalCode;
	private String phone;
	private String email;
	private String time;
	private String bTime;	
	private String note;
	
	/**
	 * The id arrives boxed and is unboxed into a long, so a null id throws NullPointerException.
	 */
	public BranchDetailEntity(Long id, String name, String city, String street, String postalCode,
			String phone, String email, String time, String bTime, String note) {
		
		this.id = id;
		this.name = name;
		this.city = city;
		this.street = street;
		this.postalCode = postalCode;
		this.phone = phone;
		this.email = email;
		this.time = time;
		this.bTime = bTime;
		this.note = note;
		
		
	}
	
	/* everything below here is for implementing Parcelable */
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }
         
    /* Parcelable interface implementation */
    public static final Parcelable.Creator<BranchDetailEntity> CREATOR = new Creator<BranchDetailEntity>() {

        public BranchDetailEntity createFromParcel(Parcel in) {
            return new BranchDetailEntity(in);
        }
    
        public BranchDetailEntity[] newArray(int size) {
            return new BranchDetailEntity[size];
        }
     };
     
     /* Note that this is private! */
     private BranchDetailEntity(Parcel p) {   
    	 
    	 id = p.readLong();
         name = p.readString();
         city = p.readString();
         street = p.readString();
         postalCode = p.readString();
         phone = p.readString();
         email = p.readString();
         time = p.readString();
         bTime = p.readString();
         note = p.readString();
         
     }

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCity() {
		return city;
	}

	public String getPostalCode() {
		return postalCode;
	}
	
	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
	
	public String getTime() {
		return time;
	}
		
	public String getBTime() {
		return bTime;
	}

	public String getNote() {
		return note;
	}

	public String getStreet() {
		return street;
	}

	public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeString(city);
        out.writeString(street);
        out.writeString(postalCode);
        out.writeString(phone);        
        out.writeString(email);
        out.writeString(time);
        out.writeString(bTime);
        out.writeString(note);
        
    }
	
	public String getTitle() {
		// Joins the fixed prefix with street and city, so street S and city C give "Demo Bank -
		// pobočka S, C".
		return "Demo Bank - pobočka " + getStreet() + ", " + getCity();
	}
	
	public String getSnippet() {
		return "";
	}
	
}
