package com.zalvazo.afirewall.inapp.contacts;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;

import java.util.ArrayList;

/**
 * 联系人<br>
 */
public class Contact {
	/**
	 * 联系人id
	 */
	public int mPersonId;

	/**
	 * 联系人号码
	 */
	public String mNumber;

	/**
	 * 号码类型
	 */
	public int mType;

	/**
	 * 号码标签
	 */
	public String mLabel;

	/**
	 * 地域信息<br>
	 */
	public String location;

	/**
	 * The load pass of the contact cache that last saw this contact.
	 */
	public long version;

	/**
	 * Ids of the raw contacts that make up this contact.
	 */
	public ArrayList<Integer> rawContactSet = new ArrayList<Integer>();

	/**
	 * The contact with this number, or a contact holding just the number if no contact has it;
	 * null for an empty number.
	 */
	public static Contact get(String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Contact contact = ContactsCache.getInstance().getContactInfoForBlocking(number);
		if (contact == null) {
			contact = new Contact();
			contact.mNumber = number;
		}
		return contact;
	}

	public String getNumber() {
		return mNumber;
	}

	/**
	 * "Name <number>", or the number alone when there is no other name.
	 */
	public String getNameAndNumber() {
		String name = getName();
		if (TextUtils.isEmpty(name) || name.equals(mNumber)) {
			return mNumber;
		}
		return name + " <" + mNumber + ">";
	}

	/**
	 * Whether the number belongs to a contact of the address book.
	 */
	public boolean existsInDatabase() {
		return mPersonId > 0;
	}

	public Uri getUri() {
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mPersonId);
	}

	/**
	 * 返回联系人名字；若联系人缓存中没有，则返回号码列表中该号码的标签<br>
	 * 仍没有则返回号码本身<br>
	 */
	public String getName() {
		// 联系人缓存
		String name = ContactsCache.getInstance().getName("" + mPersonId);
		// 如果联系人存在则显示名字
		// 否则查询号码列表中的标签，仍没有则显示号码
		if (TextUtils.isEmpty(name)) {
			// Fallback order is the cached contact name, then the number's trimmed list label,
			// then the raw number. A label of only spaces counts as empty, so the number is shown.
			name = NumberListCache.init().getNumberLabel(mNumber);
			if (name != null)
				name = name.trim();
			if (TextUtils.isEmpty(name))
				name = mNumber;
		}

		return name;
	}

	/**
	 * 获取联系人id
	 */
	public long getPersonId() {
		return mPersonId;
	}
}
