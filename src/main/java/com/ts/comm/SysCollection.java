/*
 * Static helpers for arrays and lists: emptiness tests, numeric conversion, sorting,
 * de-duplication, lookup by key, and thin wrappers over Collections. Most methods change the list
 * passed in and return that same object. They treat null and empty alike, returning the input,
 * null or a neutral value.
 */
package com.ts.comm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SysCollection {

	public static boolean isEmpty(Object[] strs) {
		if (strs != null && strs.length > 0)
			return false;
		return true;
	}

	public static boolean isEmpty(List lists) {
		if (lists != null && !lists.isEmpty())
			return false;
		return true;
	}

	public static Integer[] array2Int(Object[] lists) {
		// Null or empty input yields null, not an empty array. Unparsable text becomes 0, so "1.5"
		// gives 0. A null element throws from toString.
		Integer[] integers = null;
		if (!SysCollection.isEmpty(lists)) {
			integers = new Integer[lists.length];
			Object item = null;
			for (int i = 0; i < lists.length; i++) {
				item = lists[i];
				try {
					integers[i] = Integer.parseInt(item.toString());
				} catch (NumberFormatException e) {
					integers[i] = 0;
				}
			}
		}
		return integers;
	}

	public static Double[] array2Double(Object[] lists) {
		Double[] dbs = null;
		if (!SysCollection.isEmpty(lists)) {
			dbs = new Double[lists.length];
			Object item = null;
			for (int i = 0; i < lists.length; i++) {
				item = lists[i];
				try {
					double f = Double.parseDouble(item.toString());
					// BigDecimal(double) keeps the exact binary value, so HALF_UP rounds that
					// value. "1.005" is stored just below 1.005 and rounds to 1.0.
					BigDecimal b = new BigDecimal(f);
					double d = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					dbs[i] = d;
				} catch (NumberFormatException e) {
					dbs[i] = 0d;
				}
			}
		}
		return dbs;
	}

	public static ArrayList<Object> array2List(Object[] strs) {
		ArrayList<Object> lists = new ArrayList<Object>();
		if (!SysCollection.isEmpty(strs)) {
			for (int i = 0; i < strs.length; i++) {
				lists.add(strs[i]);
			}
		}
		return lists;
	}

	/**
	 * This is an in-place ascending selection sort. Each pass finds the smallest remaining element
	 * and swaps it into position i, so equal elements may change order. A null element throws from
	 * compareTo.
	 */
	public static void arraySort(Comparable[] args) {
		if (!SysCollection.isEmpty(args)) {
			Comparable currentmin;
			int currIX = 0;
			for (int i = 0; i < (args.length - 1); i++) {
				currentmin = args[i];
				currIX = i;
				for (int j = i + 1; j < args.length; j++) {
					if (currentmin.compareTo(args[j]) > 0) {
						currentmin = args[j];
						currIX = j;
					}
				}
				if (currIX != i)
					args[currIX] = args[i];
				args[i] = currentmin;
			}
		}
	}

	public static <T> List<T> listSort(List<T> lists, final String sKey) {
		if (!SysCollection.isEmpty(lists)) {
			// Maps are ordered by the numeric value of sKey, so a missing key or a non-numeric
			// value throws. Strings compare lexically, and any other pairing counts as equal.
			Collections.sort(lists, new Comparator<T>() {
				public int compare(T o1, T o2) {
					if (o1 instanceof Map && o2 instanceof Map)
						return new Double(((Map) o1).get(sKey).toString())
								.compareTo(new Double(((Map) o2).get(sKey)
										.toString()));
					else if (o1 instanceof String && o2 instanceof String)
						return ((String) o1).compareTo((String) o2);
					else
						return 0;
				}
			});
		}
		return lists;
	}

	public static List removeRepeat(List lists) {
		if (lists == null || lists.isEmpty())
			return null;
		// The list is refilled in HashSet iteration order, so the original order is lost. Empty
		// input returns null rather than the list.
		HashSet h = new HashSet(lists);
		lists.clear();
		lists.addAll(h);
		return lists;
	}

	public static <T> T getItem(List<T> lists, String key, String value) {
		T itemReturn = null;
		if (lists == null || lists.isEmpty())
			return itemReturn;

		for (T list : lists) {
			if (list instanceof Map) {
				// The value's text is matched case-insensitively. The first hit wins, and elements
				// that are neither Map nor String are skipped.
				if (((Map) list).get(key) != null && ((Map) list).get(key).toString().equalsIgnoreCase(value)) {
					itemReturn = list;
					break;
				}
			} else if (list instanceof String) {
				if (((String) list).equalsIgnoreCase(value)) {
					itemReturn = list;
					break;
				}
			}
		}
		return itemReturn;
	}

	public static List<?> reverse(List<?> lists) {
		if (lists == null || lists.isEmpty()) {
			return lists;
		} else {
			Collections.reverse(lists);
			return lists;
		}
	}

	public static List<?> shuffle(List<?> lists) {
		if (lists == null || lists.isEmpty()) {
			return lists;
		} else {
			Collections.shuffle(lists);
			return lists;
		}
	}

	public static List replaceAll(List lists, Object oldItem, Object newItem) {
		if (lists == null || lists.isEmpty()) {
			return lists;
		} else {
			Collections.replaceAll(lists, oldItem, newItem);
			return lists;
		}
	}

	public static boolean joinList(List list1, List list2) {
		boolean flag = false;
		if (list1 == null || list1.isEmpty()) {
			flag = false;
		} else {
			if (list2 == null || list2.isEmpty()) {
				flag = false;
			} else {
				// The result is true only when both lists are non-empty and share at least one
				// element by equals.
				flag = !Collections.disjoint(list1, list2);
			}
		}
		return flag;
	}

	public static int getItemIndex(List<?> lists, Object item) {
		int rx = -1;
		if (item == null) {
			return rx;
		} else if (lists == null || lists.isEmpty()) {
			return rx;
		} else {
			Object list = null;
			for (int i = 0; i < lists.size(); i++) {
				list = lists.get(i);
				// item.equals is called here, which is why a null item is rejected above. The
				// first equal position is returned.
				if (item.equals(list)) {
					rx = i;
					break;
				}
			}
			return rx;
		}
	}

}
