/*
 * Keeps process-wide static caches of the branch list, an id-to-branch map and a small map of
 * branch details. They are filled from ListBranches and DetailBranch requests sent with AppData's
 * version and token. getBranches must run first, because findBranchById and getBranchAt read its
 * results without loading anything. The wipe methods drop the caches so the next fetch asks the
 * server again.
 */
package cz.nordevio.fio.entity;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.DetailBranch;
import cz.nordevio.fio.api.ListBranches;
import cz.nordevio.framework.exception.ApplicationException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class BranchCache {

	private static boolean isLoaded = false;
	private static HashMap<Long, BranchEntity> branchesMap;
	private static ArrayList<BranchEntity> branchesList;
	private static HashMap<Long, BranchDetailEntity> branchDetails;
	private static final int BRANCH_DETAIL_CACHE_LIMIT = 10;

	public static boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Only the map is cleared, but getBranches tests the map, so the list is reloaded with it on
	 * the next call.
	 */
	public static void wipeBranchEntities() {
		branchesMap = null;
		isLoaded = false;
	}

	public static void wipeBranchDetailEntities() {
		branchDetails = null;
	}

	public static void wipeAll() {
		wipeBranchEntities();
		wipeBranchDetailEntities();
	}

	public static int getBranchCount() {
		// -1 means the branches were never loaded or have been wiped.
		return branchesMap != null ? branchesMap.size() : -1;
	}

	public static BranchEntity findBranchById(long branchId) {
		return branchesMap.get(Long.valueOf(branchId));
	}

	public static BranchEntity getBranchAt(int index) {
		return branchesList.get(index);
	}

	public static synchronized BranchDetailEntity getBranchDetail(BranchEntity b)
			throws JSONException, ApplicationException {
		return getBranchDetail(b.getId());
	}

	public static synchronized BranchDetailEntity getBranchDetail(long branchId)
			throws JSONException, ApplicationException {
		Long id = Long.valueOf(branchId);
		BranchDetailEntity r;
		HashMap<Long, BranchDetailEntity> details = branchDetails;
		if (details != null) {
			r = details.get(id);
			// On a miss with more than ten entries, the whole map is replaced rather than trimmed.
			// With ten cached, a miss adds an eleventh, and the next miss starts again from empty.
			if (r != null)
				return r;
			else if (details.size() > BRANCH_DETAIL_CACHE_LIMIT) {
				// when more entities in cache than prescribed, wipe old records.
				details = new HashMap<Long, BranchDetailEntity>();
				branchDetails = details;
			}
		} else {
			details = new HashMap<Long, BranchDetailEntity>();
			branchDetails = details;
		}
		
		DetailBranch db = new DetailBranch(AppData.appVersion);
		db.sendRequest(AppData.getToken(), id);
		r = db.getBranchDetail();
		// A null detail is not cached, so the next call asks again.
		if (r != null)
			details.put(id, r);
		return r;
	}

	public static synchronized ArrayList<BranchEntity> getBranches()
			throws JSONException, ApplicationException {
		if (branchesMap == null) {
			ListBranches lb = new ListBranches(AppData.appVersion);
			lb.sendRequest(AppData.getToken());
			branchesList = lb.getBranchList();
			branchesMap = new HashMap<Long, BranchEntity>();
			for (BranchEntity b : branchesList) {
				branchesMap.put(b.getId(), b);
			}
			isLoaded = true;
		}
		return branchesList;
	}

}
