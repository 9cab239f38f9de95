/*
 * Holds a phone contact's id, name, phone and sort key, and offers two orderings plus an identity
 * based only on the phone number. AlphaComparator orders by sortKey using English locale
 * collation. phoneSort orders numerically by phone and treats unparsable numbers as 0. Because
 * equals and hashCode read only phone, two contacts with different names but the same phone count
 * as one entry in sets and maps.
 */
package com.torbevio.wefam.ui.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 手机联系人实体类
 */

public class ContactBean implements Serializable {
	public int id;
	public String name;
	public String phone;
	public String sortKey;
	public static Comparator<ContactBean> AlphaComparator = new Comparator<ContactBean>() {

		@Override
		public int compare(ContactBean bean1, ContactBean bean2) {
			// If either bean is null this returns 1, so the first argument is placed after the
			// second.
			if (bean1 == null || bean2 == null) {
				return 1;
			}

			// Collation compares sortKey by English language rules rather than by raw character
			// codes.
			return Collator.getInstance(Locale.ENGLISH).compare(bean1.sortKey, bean2.sortKey);
		}
	};

	public static Comparator<ContactBean> phoneSort = (ContactBean a, ContactBean b) -> {
		// null 比较大
		if (a == null && b == null) return 0;
		if (a == null) return 1;
		if (b == null) return -1;

		// A phone that is not a plain number, such as "+44 123" or null, throws
		// NumberFormatException and stays 0, so it sorts before any positive number.
		long a1 = 0L;
		try {
			a1 = Long.parseLong(a.phone);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		long b1 = 0L;
		try {
			b1 = Long.parseLong(b.phone);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return Long.compare(a1, b1);
	};

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ContactBean bean = (ContactBean) o;
		return TextUtils.equals(this.phone, bean.phone);
	}

	@Override
	public int hashCode() {
		return this.phone == null ? 0 : this.phone.hashCode();
	}

	/**
	 * True when either the name or the phone is null or empty.
	 */
	public boolean isEmpty () {
		return TextUtils.isEmpty(name) || TextUtils.isEmpty(phone);
	}
}
