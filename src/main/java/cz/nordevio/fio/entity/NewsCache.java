/*
 * Keeps one process-wide list of news items and an id map, and pages it from the server through
 * one shared list request. The first load fills an empty cache. Later loads either fetch older
 * items past what is cached or prepend newer ones. Each load that does not throw ends by notifying
 * the registered listener, so one must be set first. Filter mode sends the filtered id array with
 * each request, skips duplicate ids and re-sorts by date, and switching the filter or the ids
 * empties the cache so the next load starts over.
 */
package cz.nordevio.fio.entity;

import android.util.Log;

import cz.nordevio.fio.api.AppData;
import cz.nordevio.fio.api.DetailNews;
import cz.nordevio.fio.api.ListNews;
import cz.nordevio.framework.exception.ApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class NewsCache {
	/**
	 * Page sizes: an older page asks for 10 items, each update round grows by 5, and an empty
	 * cache is filled with 20.
	 */
	private static final int OLD_BATCH_SIZE = 10;
	private static final int NEW_BATCH_SIZE = 5;
	private static final int FIRST_BATCH_SIZE = 20;
	
	private static NewsDataListener listener;
	
	private static ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	/**
	 * Id-to-item index for everything in newsList; it is created anew on each first load, so it is
	 * null until then.
	 */
	private static HashMap<Long, NewsEntity> newsMap;
	private static boolean isFiltered = false;
	private static boolean hasNext = false;
	/**
	 * Count of items prepended by updates since the list was last read; older-page offsets
	 * subtract it so new items at the front do not shift server positions.
	 */
	private static int lastUpdateIndex = 0;
	private static long[] filteredIds;
	private static Comparator<NewsEntity> comparator;
	
	private static int counts[]=null;
	private static boolean hasNextArray[]=null;
	private static long[] firstNewsIds=null;
	private static int[]  lastUpdateIndices=null;
	
	private static ListNews listNews = new ListNews(AppData.appVersion);
	private static DetailNews detailNews = new DetailNews(AppData.appVersion);
	
	public static void setNewsDataListener(NewsDataListener listener){
		NewsCache.listener=listener;
	}
	
	public static void setFilteredIds (long[] newFilteredIds) {
		// Stores a copy, so later changes to the caller's array do not change the requests.
		filteredIds = newFilteredIds.clone();
		
		Log.v("NewsCache debug", "Set filtered IDs:");
		for (int i = 0; i < filteredIds.length; i++) {
			Log.v("NewsCache Debug", "id="+filteredIds[i]);
		}
		
		// Emptying the list makes the next loadNews take the empty-cache path with the new ids.
		lastUpdateIndex=0;
		if(newsMap!=null)
			newsMap.clear();
		newsList.clear();
	}
	
	public static void setFilter(boolean isFiltered){
		NewsCache.isFiltered=isFiltered;
		if(newsMap!=null)
			newsMap.clear();
		newsList.clear();
	}
	
	public static boolean isFiltered() {
		return isFiltered;
	}
	
	public static boolean hasNext(){
		return hasNext;
	}
	
	public static boolean isEmpty(){
		return newsList.isEmpty();
	}
	
	public static List<NewsEntity> getAllNews(){
		// Reading the list resets the prepended count to zero.
		lastUpdateIndex = 0;
		return newsList;
	}
	
	public static NewsEntity getNewsEntity(long id){
		return newsMap.get(id);
	}
	
	public static void loadNews() throws JSONException, ApplicationException, NewsCacheException {
		Log.v("News Debug", "Loading first batch");
		loadNews(0, FIRST_BATCH_SIZE);
	}
	
	public static void loadOlderNews() throws JSONException, ApplicationException, NewsCacheException {
		// The offset leaves out items prepended by updates: with 20 cached items and
		// lastUpdateIndex 0, this asks for 10 items from position 20.
		loadNews(newsList.size()-lastUpdateIndex, OLD_BATCH_SIZE);
	}

	public static void loadNewsUpdate() throws JSONException, ApplicationException, NewsCacheException {
		updateNews();
		if (lastUpdateIndex != 0)
			lastUpdateIndex = 0;
	}
	
	// Requests ever larger batches of the newest items until a cached item shows up or the server
	// has no more, then prepends the items before it.
	private static void updateNews() throws JSONException, ApplicationException, NewsCacheException {
		if(isFiltered) {
			ArrayList<NewsEntity> toAdd = new ArrayList<NewsEntity>();
			boolean isDone=false;
			int mult=0;
			do {
				toAdd.clear();
				// Request size grows as 5, 10, 15, and so on; the loop ends once a cached item is
				// in a batch or the server has no further items.
				listNews.sendRequest(filteredIds, ++mult*NEW_BATCH_SIZE, 0, AppData.getToken());
				if(listNews.getAction().equals("error"))
					throw new NewsCacheException();
				ArrayList<NewsEntity> batch = listNews.getNewsEntityList();
				
				Collections.sort(newsList, getComparator());
				
				for (NewsEntity n : batch) {
					if(newsMap.containsKey(n.getId()))
						{isDone=true;break;}
					else
						toAdd.add(n);
				}
			} while(!isDone && listNews.isHasNext());
			if(!toAdd.isEmpty()) {
				lastUpdateIndex+=toAdd.size();
				// Items before the cached one are newer, so they go to the front in server order.
				newsList.addAll(0,toAdd);
			}
			for (NewsEntity n : toAdd)
				newsMap.put(n.getId(),n);
		} else {
			ArrayList<NewsEntity> toAdd = new ArrayList<NewsEntity>();
			boolean isDone=false;
			int mult=0;
			do {
				toAdd.clear();
				listNews.sendRequest(null, ++mult*NEW_BATCH_SIZE, 0, AppData.getToken());  
				if(listNews.getAction().equals("error"))
					throw new NewsCacheException();
				ArrayList<NewsEntity> batch = listNews.getNewsEntityList();
				
				for (NewsEntity n : batch) {
					if(newsMap.containsKey(n.getId()))
						{isDone=true;break;}
					else
						toAdd.add(n);
				}
			} while(!isDone && listNews.isHasNext());
			if(!toAdd.isEmpty()) {
				lastUpdateIndex+=toAdd.size();
				newsList.addAll(0,toAdd);
			}
			for (NewsEntity n : toAdd)
				newsMap.put(n.getId(),n);
		}
	}
	
	/**
	 * Holds the class lock, so two loadNews calls never overlap; loadNewsUpdate calls updateNews
	 * without taking it.
	 */
	private static synchronized void loadNews(int offset, int count) throws JSONException, ApplicationException, NewsCacheException {
		Log.v("Debug", "off:"+offset+" count:"+count+ " upInd:"+lastUpdateIndex);
		// Empty list: fetch a first page and build a new map.
		if(newsList.isEmpty()){
			newsMap = new HashMap<Long, NewsEntity>();
			
			// If the caller asks past the first page, the unfiltered request grows by the excess:
			// offset 15 and count 10 give over 5 and a request for 25 items.
			int over=0;
			if (offset+count>FIRST_BATCH_SIZE) // if there was already an update, we have get enough material to offset it
				over = (offset+count) - FIRST_BATCH_SIZE;
		
			if (isFiltered) {
				listNews.sendRequest(filteredIds, FIRST_BATCH_SIZE, 0, AppData.getToken());
				if(listNews.getAction().equals("error")) {
					newsList.clear();
					newsMap.clear();
					throw new NewsCacheException();
				}
				List<NewsEntity> t = listNews.getNewsEntityList();
				
				// Adds only ids not seen yet, then sorts newest first.
				for (NewsEntity n : t) {
					if (!newsMap.containsKey(n.getId())) {
						newsList.add(n);
						newsMap.put(n.getId(), n);
					}
				}
				
				hasNext = listNews.isHasNext();
				Collections.sort(newsList, getComparator());
			} else {
				Log.v("News Cache Debug", "New batch not filtered");
				listNews.sendRequest(null, over+FIRST_BATCH_SIZE, 0, AppData.getToken());
				if(listNews.getAction().equals("error"))
					throw new NewsCacheException();
				// Uses the server's list object as the cache itself, kept in server order.
				newsList = listNews.getNewsEntityList();	
				hasNext = listNews.isHasNext();
				
				for (NewsEntity n : newsList)
					newsMap.put(n.getId(), n);
			}
		}else{
			if (isFiltered) {
				// Fetches only when the cache holds fewer items than the end of the asked page,
				// prepended items included.
				if(newsList.size()<(lastUpdateIndex+offset+count)){
					
					// Prepends newer items first, so the sizes in the request below already
					// include them.
					updateNews();
					
					// Asks only for the part of the page not yet cached: with 20 items,
					// lastUpdateIndex 0, offset 20 and count 10, it requests 10 items from
					// position 20.
					listNews.sendRequest(filteredIds, count-(newsList.size() - (lastUpdateIndex + offset)), newsList.size() - (lastUpdateIndex + offset) + offset, AppData.getToken() );
					if(listNews.getAction().equals("error"))
						throw new NewsCacheException();
					ArrayList<NewsEntity> t = listNews.getNewsEntityList();
					hasNext = listNews.isHasNext();
									
					for (NewsEntity n : t) {
						if (!newsMap.containsKey(n.getId())) {
							newsList.add(n);
							newsMap.put(n.getId(), n);
						}
					}
					Collections.sort(newsList,getComparator());
				}
			} else {
				if(newsList.size()<(lastUpdateIndex+offset+count)){
					
					updateNews();
					//data now updated
					
					listNews.sendRequest(null, count-(newsList.size() - (lastUpdateIndex + offset)), newsList.size() - (lastUpdateIndex + offset) + offset, AppData.getToken() );
					if(listNews.getAction().equals("error"))
						throw new NewsCacheException();
					ArrayList<NewsEntity> t = listNews.getNewsEntityList();
					hasNext = listNews.isHasNext();
					Log.v("Debug", "Loaded: "+t.size());
					
					// Appends in server order with no duplicate check.
					for (NewsEntity n : t) {
						newsMap.put(n.getId(), n);
						newsList.add(n);
					}
				}
			}
		}
		// Runs after every call that does not throw, even when nothing was fetched.
		listener.onDataChanged();
	}
	
	public static NewsEntity loadNewsDetail(long id) throws JSONException, ApplicationException, NewsCacheException {
		Log.v("Debug", "OnLoadDetail, newsId="+id);
		// The id must be in newsMap; detail text is fetched once and then kept on the item.
		NewsEntity e=newsMap.get(id);
		if(!e.hasDetail()){
			detailNews.sendRequest(id, AppData.getToken());
			if(detailNews.getAction().equals("error"))
				throw new NewsCacheException();
			e.setDetail(detailNews.getText());
		}
		return e;
	}
	
	/**
	 * Built once and reused; it orders by date descending, so newer items come first.
	 */
	private static Comparator<NewsEntity> getComparator() {
		if (comparator==null){
			comparator = new Comparator<NewsEntity>() {
					
				@Override
				public int compare(NewsEntity lhs, NewsEntity rhs) {
					long l1 = lhs.getDate().getTimeInMillis();
					long l2 = rhs.getDate().getTimeInMillis();
					return l1 < l2 ? 1 : (l1 > l2 ? -1 : 0);
				}
			};
		}
		return comparator;
	}
	
}
