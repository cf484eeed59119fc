/*
 * Downloads the store map as KML, reads it with simpleKML and turns each placemark directly under
 * the top-level document into a Store with name, address, location, style URL and category. No
 * parameters are sent. The list is built in onCompletedInBackground and handed to the listener by
 * onCompleted through a shared field.
 */
package com.lannolia.kinkabtan.api.web;

import com.ekito.simpleKML.Serializer;
import com.ekito.simpleKML.model.Coordinate;
import com.ekito.simpleKML.model.Document;
import com.ekito.simpleKML.model.Feature;
import com.ekito.simpleKML.model.Kml;
import com.ekito.simpleKML.model.Placemark;
import com.ekito.simpleKML.model.Point;
import com.lannolia.kinkabtan.api.HttpRequest;
import com.lannolia.kinkabtan.api.HttpRequestListener;
import com.lannolia.kinkabtan.model.Location;
import com.lannolia.kinkabtan.model.Store;

import java.util.ArrayList;
import java.util.List;

public class GetStoreListService {
	public enum Method {
		EXISTING_MEMBER("0"), NEW_MEMBER("1");

		String value;

		Method(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	public static void start(final GetStoreListServiceListner listener) {
		HttpRequest.request("http://maps.rewards.example/maps/stores.kml", "", new HttpRequestListener() {
			ArrayList<Store> storeList;

			@Override
			public boolean onCompletedInBackground(boolean success, String result) {
				if (success) {
					result = result.trim();
					Serializer kmlSerializer = new Serializer();
					try {
						// Created before parsing, so a failure part-way leaves the stores read so
						// far in the list that reaches the listener.
						storeList = new ArrayList<Store>();

						Kml kml = kmlSerializer.read(result);
						// The root feature must be a Document; any other root type throws
						// ClassCastException and fails the call.
						Document document = (Document) kml.getFeature();

						List<Feature> featureList = document.getFeatureList();
						for (Feature feature : featureList) {
							// Only direct children of the document are examined, and those that
							// are not placemarks are skipped, so nothing nested deeper is
							// collected.
							if (feature instanceof Placemark) {
								Placemark placemark = (Placemark) feature;
								String name = placemark.getName();
								// Only the first geometry is read and it must be a Point; a
								// placemark with no geometry, or with another shape, throws and
								// ends the whole parse.
								Coordinate coordinate = ((Point) placemark.getGeometryList().get(0)).getCoordinates();

								// A placemark without a name throws here and fails the call.
								String branchName = name.trim();								

								Store store = new Store();
								// The placemark's style URL is stored as the store's logo URL.
								store.setLogoUrl(placemark.getStyleUrl());
								store.setBranchName(branchName);
								store.setAddress(placemark.getDescription());
								store.setLocation(new Location(coordinate.getLatitude(), coordinate.getLongitude()));
								store.setCategory(placemark.getCategory());

								storeList.add(store);
							}
						}
					} catch (Exception e) {
						success = false;
						e.printStackTrace();
					}

				}

				return success;
			}

			@Override
			public void onCompleted(boolean success, String result) {
				if (listener != null) {
					listener.onResponse(success, storeList);
				}
			}

		});
	}

	public interface GetStoreListServiceListner {
		void onResponse(boolean success, ArrayList<Store> storeList);
	}
}
