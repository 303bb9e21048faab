/*
 * Keeps a shopping basket as a map from offer id string to item count, stored by Serializer as one
 * string in the same SharedPreferences file that OrderPrefs uses, and joins that map with Realm
 * offer and brand records to build totals, sorted offer lists and suggested extra offers. Every
 * read goes through getBasketInfo, and every write reads the whole map, changes it and stores it
 * back with commit. Writes then refresh the badge when the context is a TabBarActivity.
 * updateOfferCount also reads and clears the OrderPrefs flag that decides whether a new offer may
 * be added straight away.
 */
package app.net.api;

import android.content.Context;
import android.content.SharedPreferences;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.dalvanix.sdproject.Database.BrandEntity;
import ru.dalvanix.sdproject.Database.CategoryEntity;
import ru.dalvanix.sdproject.Database.OfferEntity;
import ru.dalvanix.sdproject.View_Controllers.TabBarActivity;

public class Basket {
	/**
	 * Signals the outcome of updateOfferCount: failure when a new offer is refused, success when
	 * the count is stored.
	 */
	public interface Callback {
		void onDone();
	}

	/**
	 * Same file name as in OrderPrefs, so the basket string sits beside the order settings in one
	 * preferences file.
	 */
	private static String _prefsName = "MyPreferences";
	private static String _prefsBasketKey = "BasketInfo";

	public static void clearBasket(Context context) {
		SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();

		spe.remove(_prefsBasketKey);
		// commit writes synchronously, so a getBasketInfo call made right after sees the basket
		// gone.
		spe.commit();

		// Only a TabBarActivity context gets its badge refreshed; any other context skips this
		// step.
		if (context instanceof TabBarActivity) {
			((TabBarActivity)context).refreshBasketBadge(true);
		}
	}
	/**
	 * Returns true as soon as one basket offer's category is listed in its brand's
	 * additionalCategories. Offers or brands not found in Realm are skipped, and an empty basket
	 * gives false.
	 */
	public static boolean hasAdditionalCategories(Context context) {
		HashMap<String, Integer> basket = getBasketInfo(context);
		Realm realm = Realm.getDefaultInstance();
		for (Map.Entry<String, Integer> item : basket.entrySet()) {
			String offerId = item.getKey();
			RealmQuery<OfferEntity> query = realm.where(OfferEntity.class);
			query.equalTo("idString", offerId);
			OfferEntity offerEntity = query.findFirst();
			if (offerEntity != null) {
				RealmQuery<BrandEntity> brandQuery = realm.where(BrandEntity.class);
				brandQuery.equalTo("idString", offerEntity.getBrandId());
				BrandEntity brand = brandQuery.findFirst();
				if (brand != null) {
					List<String> cats = brand.additionalCategories();
					if (cats.size() > 0) {
						// Only the offer's first category is compared against the brand's list.
						CategoryEntity cat = offerEntity.category.first();
						if (cat != null && cats.contains(cat.getCatId())) {
							// The realm is closed on this early return as well as after the loop,
							// so both exits release it.
							realm.close();
							return true;
						}
					}
				}
			}
		}
		realm.close();
		return false;
	}
	/**
	 * Returns an empty map when nothing is stored or the stored data cannot be read
	 * (Serializer.deserialize gives null for it).
	 */
	public static HashMap<String, Integer> getBasketInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
		String basketInfoStr = sp.getString(_prefsBasketKey, "");
		if (basketInfoStr.equals("")) {
			return new HashMap<>();
		} else {
			// The cast expects the HashMap<String, Integer> that this class writes; any other
			// stored object type is not handled here.
			HashMap<String, Integer> basket = (HashMap<String, Integer>)Serializer.deserialize(basketInfoStr);
			return (basket != null) ? basket : new HashMap<String, Integer>();
		}
	}
	/**
	 * Sums count times price for each basket offer, keyed by the offer's brand id. Offers missing
	 * from Realm add nothing, so an empty basket or a basket of stale ids gives an empty map.
	 */
	public static HashMap<String, Integer> getTotalByBrand(Context context) {
		HashMap<String, Integer> totalByBrand = new HashMap<String, Integer>();

		HashMap<String, Integer> basket = getBasketInfo(context);
		Realm realm = Realm.getDefaultInstance();
		for (Map.Entry<String, Integer> item : basket.entrySet()) {
			String offerId = item.getKey();
			RealmQuery<OfferEntity> query = realm.where(OfferEntity.class);
			query.equalTo("idString", offerId);
			OfferEntity offerEntity = query.findFirst();
			if (offerEntity != null) {
				String brandId = offerEntity.getBrandId();
				RealmQuery<BrandEntity> brandQuery = realm.where(BrandEntity.class);
				brandQuery.equalTo("idString", brandId);
				BrandEntity brand = brandQuery.findFirst();

				// The product is truncated to int per basket line before it is added, so 3 items
				// at 99.9 add 299 to the brand total.
				Integer price = (int)(item.getValue() * offerEntity.getPrice());
				Integer brandTotal = totalByBrand.get(brandId);
				// The first offer of a brand starts its total; later offers of the same brand add
				// to it.
				Integer total = (brandTotal != null) ? price + brandTotal : price;
				totalByBrand.put(brandId, total);
			}
		}

		realm.close();
		return new HashMap<>(totalByBrand);
	}
	/**
	 * For each basket offer whose first category is in its brand's additionalCategories, looks up
	 * every id in the brand's additionalOffers list as the offer id "brandId+additionalId", so
	 * brand "b1" and extra id "42" give "b1+42". Extra offers not found in Realm are skipped, and
	 * the result is sorted by id string.
	 */
	public static List<OfferEntity> getAdditionalOffers(final Context context) {
		HashMap<String, Integer> basket = getBasketInfo(context);
		ArrayList<OfferEntity> additionalOffers = new ArrayList<>();
		for (Map.Entry<String, Integer> item : basket.entrySet()) {
			String offerId = item.getKey();
			RealmQuery<OfferEntity> query = Realm.getDefaultInstance().where(OfferEntity.class);
			query.equalTo("idString", offerId);
			OfferEntity offerEntity = query.findFirst();
			if (offerEntity != null) {
				CategoryEntity cat = offerEntity.category.first();
				RealmQuery<BrandEntity> brandQuery = Realm.getDefaultInstance().where(BrandEntity.class);
				brandQuery.equalTo("idString", offerEntity.getBrandId());
				BrandEntity brand = brandQuery.findFirst();
				if (brand != null) {
					List<String> additionalCats = brand.additionalCategories();
					List<String> additionalOffs = brand.additionalOffers();
					// A brand needs both lists non-empty; with extra categories but no extra
					// offers nothing is added.
					if (additionalCats.size() > 0 && additionalOffs.size() > 0) {
						// check if we have category
						if (cat != null && additionalCats.contains(cat.getCatId())) {
							// get additional offers
							for (String additionalOfferId : additionalOffs) {
								String additionalOfferIdString = String.format("%s+%s", offerEntity.getBrandId(), additionalOfferId);
								RealmQuery<OfferEntity> addOfferQuery = Realm.getDefaultInstance().where(OfferEntity.class);
								addOfferQuery.equalTo("idString", additionalOfferIdString);
								OfferEntity additionalOfferEntity = addOfferQuery.findFirst();
								if (additionalOfferEntity != null) {
									// The contains check keeps one entry when the same extra offer
									// is reached from several basket items.
									if (!additionalOffers.contains(additionalOfferEntity)) {
										additionalOffers.add(additionalOfferEntity);
									}
								}
							}
						}
					}
				}
			}
		}
		Collections.sort(additionalOffers, new Comparator<OfferEntity>() {
			@Override
			public int compare(OfferEntity item1, OfferEntity item2) {
				return item1.getIdString().compareTo(item2.getIdString());
			}
		});

		return new ArrayList<>(additionalOffers);
	}
	/**
	 * Returns the basket's Realm offers sorted by id string. Basket ids with no offer in Realm are
	 * removed from the stored basket as a side effect, each removal committing and refreshing the
	 * badge.
	 */
	public static ArrayList<OfferEntity> getBasketOffers(Context context) {
		HashMap<String, Integer> basket = getBasketInfo(context);
		ArrayList<OfferEntity> offers = new ArrayList<OfferEntity>();
		for (Map.Entry<String, Integer> item : basket.entrySet()) {
			String offerId = item.getKey();
			RealmQuery<OfferEntity> query = Realm.getDefaultInstance().where(OfferEntity.class);
			query.equalTo("idString", offerId);
			OfferEntity offerEntity = query.findFirst();

			if (offerEntity == null) {
				// Собираем жалобные остатки от удаленных офферов
				Basket.removeOffer(context, offerId);
			} else {
				offers.add(offerEntity);
			}
		}
		class OfferIdComparator implements Comparator<OfferEntity> {
			@Override
			public int compare(OfferEntity item1, OfferEntity item2) {
				return item1.getIdString().compareTo(item2.getIdString());
			}
		}
		Collections.sort(offers, new OfferIdComparator());
		return offers;
	}
	/**
	 * Returns 0 for an offer that is not in the basket.
	 */
	public static Integer getOfferCount(Context context, String offerId) {
		HashMap<String, Integer> basket = getBasketInfo(context);
		return (basket.containsKey(offerId)) ? basket.get(offerId) : 0;
	}

	/**
	 * Rewrites the whole stored map even when offerId is absent; an empty map is still stored as a
	 * serialized empty map rather than removing the key.
	 */
	public static void removeOffer(Context context, String offerId) {
		SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();

		HashMap<String, Integer> basket = getBasketInfo(context);
		basket.remove(offerId);
		spe.putString(_prefsBasketKey, Serializer.serialize(basket));
		spe.commit();

		if (context instanceof TabBarActivity) {
			((TabBarActivity)context).refreshBasketBadge(true);
		}
	}
	/**
	 * Passes no callbacks, so the caller cannot tell whether a new offer was refused.
	 */
	public static void setOfferCount(Context context, OfferEntity offer, Integer count) {
		updateOfferCount(context, offer, count, null, null);
	}
	/**
	 * A count of 0 removes the offer. A non-zero count is stored and success is called when the
	 * offer is already in the basket with a non-zero count, or when the ask-to-clear flag is off.
	 * Otherwise nothing is stored, the flag is turned off and failure is called, so repeating the
	 * same call then stores the count. count must not be null, since it is unboxed for the
	 * comparison.
	 */
	public static void updateOfferCount(Context context, OfferEntity offer, Integer count, Callback failure, Callback success) {
		SharedPreferences sp = context.getSharedPreferences(_prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		String offerId = offer.getIdString();
		boolean isNeedToAskClearBasket = OrderPrefs.isNeedToAskClearBasket(context);

		if (count == 0) {
			Basket.removeOffer(context, offer.getIdString());

			// removeOffer has already refreshed the badge, so this refreshes it a second time.
			if (context instanceof TabBarActivity) {
				((TabBarActivity) context).refreshBasketBadge(true);
			}

			return;
		}

		HashMap<String, Integer> basket = getBasketInfo(context);
		// get is unboxed for the != 0 test; the null check before it prevents unboxing null for an
		// offer that is not in the basket.
		if ((basket.get(offerId) != null && basket.get(offerId) != 0) ||
				!isNeedToAskClearBasket) {

			basket.put(offerId, count);

			spe.putString(_prefsBasketKey, Serializer.serialize(basket));
			spe.commit();

			if (context instanceof TabBarActivity) {
				((TabBarActivity) context).refreshBasketBadge(true);
			}

			if (success != null) {
				success.onDone();
			}
		} else {
			// Clearing the flag means a new offer is refused only once per time the flag is set.
			OrderPrefs.setNeedToAskClearBasket(context, false);
			if (failure != null) {
				failure.onDone();
			}
		}
	}

	/**
	 * Возвращает суммарную стоимость корзины.
	 */
	public static Integer getTotalPrice(Context context) {
		// Truncates each unit price to int before multiplying, so 3 items at 99.9 add 297 here,
		// while getTotalByBrand adds 299. Offers missing from Realm count as price 0.
		Integer total = 0;
		HashMap<String, Integer> basket = getBasketInfo(context);
		// getBasketInfo gives an empty map, not null, for unreadable stored data.
		if(basket == null) {
			return total;
		}
		Realm realm = Realm.getDefaultInstance();
		for (Map.Entry<String, Integer> item : basket.entrySet()) {
			String offerId = item.getKey();
			Integer count = item.getValue();

			RealmQuery<OfferEntity> query = realm.where(OfferEntity.class);
			query.equalTo("idString", offerId);
			OfferEntity offerEntity = query.findFirst();

			Integer price = (offerEntity != null) ? (int) offerEntity.getPrice() : 0;
			total += price * count;
		}
		realm.close();
		return total;
	}

	public static String getTotalPriceText(Context context) {
		// Formats the integer total from getTotalPrice.
		return ShopUtils.formatRubles(getTotalPrice(context));
	}
}
