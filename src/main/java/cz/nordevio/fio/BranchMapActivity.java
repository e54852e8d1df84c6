/*
 * Shows every branch as a pushpin on a Google map and loads each branch's detail only when its
 * info balloon is first requested. The map maps each marker id to a branch id, and a second map
 * caches the detail entities fetched so far by branch id. When a balloon opens for a branch with
 * no cached detail, the adapter returns no custom view, loads the detail in the background, stores
 * it and reopens the balloon, which then finds the entity and fills the custom layout. The branch
 * passed in the intent extra sets where the camera is centred and which balloon opens first.
 */
package cz.nordevio.fio;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.nordevio.fio.entity.BranchCache;
import cz.nordevio.fio.entity.BranchDetailEntity;
import cz.nordevio.fio.entity.BranchEntity;
import cz.nordevio.fio.task.ApiTask;
import cz.nordevio.framework.activity.BaseMapActivity;
import cz.nordevio.framework.exception.ApplicationException;
import cz.tordara.android.smartbroker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BranchMapActivity extends BaseMapActivity {

	public static final String INTENT_BRANCH_LATITUDE = "BRANCH_LATITUDE";
	public static final String INTENT_BRANCH_LONGITUDE = "BRANCH_LONGITUDE";
	public static final String INTENT_BRANCH_DETAIL = "BRANCH_DETAIL";
	
	private GoogleMap googleMap;
	/**
	 * Key is the marker's own id string and the value is the branch id; populateMap fills it, and
	 * the balloon code uses it to find the branch.
	 */
	private Map<String, Long> markers = new HashMap<String, Long>();
	/**
	 * Detail entities fetched so far, keyed by branch id; a branch missing here triggers a load
	 * the next time its balloon is asked for.
	 */
	private Map<Long, BranchDetailEntity> loadedBranches = new HashMap<Long, BranchDetailEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brn_main_map_layout);
		setTitle(R.string.brn_title);
		
		SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		googleMap = supportMapFragment.getMap();
		
		// Fetches the branch list through BranchCache and hands it to populateMap; on error
		// nothing is drawn.
		new ApiTask<ArrayList<BranchEntity>>(this, getParent()) {

			@Override
			public ArrayList<BranchEntity> doTask() throws ApplicationException, JSONException {
				return BranchCache.getBranches();
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(ArrayList<BranchEntity> response) {
				populateMap(response);
			}

			@Override
			public void doAfterErrorResponse(ArrayList<BranchEntity> response) {
			}

		};
		
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null here keeps the default balloon frame, and only the inner contents
				// come from getInfoContents.
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				View window = null;
				Long brancheId = markers.get(marker.getId());
				BranchDetailEntity entity = loadedBranches.get(brancheId);
				
				// detail not loaded yet: load it and reopen the info window afterwards
				if (entity == null) {
					// The returned null gives the default contents for now; loadBranchDetail's
					// showInfoWindow call runs this adapter again once the entity is cached.
					loadBranchDetail(marker);
				}
				else {
					window = getLayoutInflater().inflate(R.layout.map_infoballoon_layout, null);
					fillBallonData(entity, window);
				}
				return window;
			}
		});
		
	}
	
	private void loadBranchDetail(final Marker marker) {
		new ApiTask<BranchDetailEntity>(this, getParent()) {

			@Override
			public BranchDetailEntity doTask() throws ApplicationException, JSONException {
				return BranchCache.getBranchDetail(markers.get(marker.getId()));
			}

			@Override
			public String getProgressDialogMessage() {
				return getResources().getString(R.string.abt_sending_dialog_message);
			}

			@Override
			public void doAfterOkResponse(BranchDetailEntity entity) {
				// The entity must be stored before showInfoWindow, because reopening the balloon
				// calls getInfoContents, which reads it from this map.
				loadedBranches.put(markers.get(marker.getId()), entity);
				marker.showInfoWindow();
			}

			@Override
			public void doAfterErrorResponse(BranchDetailEntity response) {
			}

		};
	}
	
	private void fillBallonData(BranchDetailEntity entity, View window) {
		TextView bLabel = (TextView)window.findViewById(R.id.map_infoballoon_label);
		TextView bAddress = (TextView)window.findViewById(R.id.map_infoballoon_address);
		TextView bGPS = (TextView)window.findViewById(R.id.map_infoballoon_gps);
		TextView bPhone = (TextView)window.findViewById(R.id.map_infoballoon_phone);
		TextView bEmail = (TextView)window.findViewById(R.id.map_infoballoon_email);
		TextView bOpeningHours = (TextView)window.findViewById(R.id.map_infoballoon_openinghours);
		
		bLabel.setText(entity.getName());
		String addStr = entity.getStreet() + ", " + entity.getCity();
		if (entity.getPostalCode() != null)
		{
			addStr += ", " + entity.getPostalCode();
		}
		bAddress.setText(addStr);
		// Coordinates are taken from the list entity found by the same id in BranchCache, not from
		// the detail entity.
		BranchEntity branchEntity = BranchCache.findBranchById(entity.getId()); 
		bGPS.setText(convertToGPSCoordString(branchEntity.getLatitude(), branchEntity.getLongitude()));
		bPhone.setText(entity.getPhone());
		bEmail.setText(entity.getEmail());
		// Unlike the detail screen, which strips tags, this balloon renders the opening hours as
		// HTML.
		bOpeningHours.setText(Html.fromHtml(entity.getTime()));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Asks BranchCache to drop its detail entities whenever the activity stops; this
		// activity's own loadedBranches map is not cleared.
		BranchCache.wipeBranchDetailEntities();
	}
	
	private void populateMap(List<BranchEntity> list) {
		Intent intent = this.getIntent();
		BranchDetailEntity focused = (BranchDetailEntity)intent.getParcelableExtra(INTENT_BRANCH_DETAIL);

		for (BranchEntity b : list) {
			MarkerOptions option = new MarkerOptions()
				.position(new LatLng(b.getLatitude(), b.getLongitude()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_pushpin));
			Marker marker = googleMap.addMarker(option);
			markers.put(marker.getId(), b.getId());
			// Only the marker whose branch id matches the extra's entity gets the camera moved to
			// it at zoom 15 and its balloon opened, which starts the detail load for it.
			if (b.getId() == focused.getId()) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(option.getPosition(), 15));
				marker.showInfoWindow();
			}
		}
	}
	
	// formats coordinates as degrees, minutes and seconds
	private static String convertToGPSCoordString(Double latitude, Double longitude) {
		// Location.convert with FORMAT_SECONDS gives "deg:min:sec", and the two colons are then
		// replaced with degree and minute marks. For example, 50.0875 becomes "50:5:15" and then
		// 50°5'15''.
		String result = Location.convert(latitude.doubleValue(), Location.FORMAT_SECONDS);
		result = result.replaceFirst(":", "°");
		result = result.replaceFirst(":", "'");
		result += "''";
		result += ", ";
		result += Location.convert(longitude.doubleValue(), Location.FORMAT_SECONDS);
		// replaceFirst runs on the whole string, but the latitude's colons are already gone, so
		// these calls hit the longitude's two colons.
		result = result.replaceFirst(":", "°");
		result = result.replaceFirst(":", "'");
		result += "''";

		return result;
	}
	
}
