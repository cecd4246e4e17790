/*
 * Builds two name-sorted lists of Account entries. storedItems is read back from a record store,
 * and contactItems comes from the device phone book, minus numbers already in storedItems.
 * loadContacts rebuilds both lists. markSelected moves accounts whose uin is in a given id list
 * from contactItems into storedItems and appends each one to the store. filterItems searches
 * either list, and sendInvites passes numbers to a ContactSyncTask thread. The lists and
 * selectedCount are static, and one lazily created instance holds the listener and pending
 * numbers.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.tencent.AppController;

public final class ContactCache
{

    /**
     * Holds accounts parsed from the record store plus those moved in by markSelected. It is
     * re-sorted by display name after each change.
     */
    public static Vector storedItems = new Vector(); //联系人信息
    /**
     * Holds phone-book accounts whose first number matched no stored account's phone. markSelected
     * takes entries out when their uin matches.
     */
    public static Vector contactItems = new Vector();
    /**
     * Set to the size of the id list given to the last markSelected call, whether or not any id
     * matched.
     */
    public static int selectedCount = 0;
    private static ContactCache instance = null;
    private static Object lock = new Object();
    /**
     * Record store of serialized Account records. loadContacts reads all of them, and markSelected
     * appends one per matched account.
     */
    private static String storeName = "quter_record_store";
    /**
     * Holds the numbers last passed to sendInvites. They are assigned before the sync thread
     * starts.
     */
    String pendingNumbers[];
    /**
     * Receives showNewFriendsAlert at the end of markSelected. While it is null, no alert is
     * shown.
     */
    private ScreenListener listener;

    /**
     * The null test is repeated inside the lock, so two threads that both saw null still create
     * only one instance.
     */
    public static ContactCache getInstance()
    {
        if(instance == null)
        {
            synchronized(lock)
            {
                if(instance == null)
                {
                    instance = new ContactCache();
                }
            }
        }
        return instance;
    }

    /**
     * Works in three phases: read the stored accounts, read the phone book, then sort both lists.
     * A store error is printed and keeps the records read before it. A phone-book error only
     * leaves contactItems empty.
     */
    public final void loadContacts()
    {
        RecordStore recordstore = null;
        // Both lists are cleared before the reload, so a second load does not duplicate entries.
        if(storedItems != null && storedItems.size() > 0)
        {
            storedItems.removeAllElements(); //联系人信息
        }
        contactItems.removeAllElements();
        try
        {
            // Whatever happens while reading, the finally block below closes the store if it was
            // opened.
            recordstore = RmsStore.openStore(storeName, true);
            // Records come in the enumeration's order. sortByName sets the final order.
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
            while(recordenumeration.hasNextElement())
            {
                byte record[] = recordenumeration.nextRecord();
                // Account.fromBytes parses each record. An IOException here ends the loop and
                // skips the remaining records.
                Account account = (Account)Account.fromBytes(record);
                storedItems.addElement(account); //联系人信息
            }
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(recordstore != null)
            {
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(RecordStoreNotOpenException recordstorenotopenexception)
                {
                    recordstorenotopenexception.printStackTrace();
                }
                catch(RecordStoreException recordstoreexception1)
                {
                    recordstoreexception1.printStackTrace();
                }
            }
        }
        PIM pim = PIM.getInstance();
        ContactList contactlist = null;
        Enumeration enumeration = null;
        try
        {
            // The list is opened read-only. A denied permission is reported to AppController. Any
            // failure leaves enumeration null, so the loop below is skipped.
            contactlist = (ContactList)pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            enumeration = contactlist.items();
        }
        catch(SecurityException securityexception)
        {
            AppController.getInstance().onContactAccessDenied();
        }
        catch(PIMException pimexception) { }
        //通讯录无法打开时跳过
        while(enumeration != null && enumeration.hasMoreElements())
        {
            Contact contact;
            Account account;
            try
            {
                // Any exception while reading a contact or its first number skips that contact. A
                // contact with no TEL value is one such case. Example: with a stored phone
                // "5551234", a contact whose first number is "5551234" is skipped and never
                // reaches contactItems.
                contact = (Contact)enumeration.nextElement();
                boolean alreadyStored = false;
                if(storedItems != null)
                {
                    for(int i = 0; i < storedItems.size(); i++)
                    {
                        Account storedAccount = (Account)storedItems.elementAt(i); //联系人信息
                        // Only the first number is compared.
                        String number = contact.getString(Contact.TEL, 0);
                        if(storedAccount.phone.equals(number))
                        {
                            alreadyStored = true;
                            break;
                        }
                    }

                }
                if(alreadyStored)
                {
                    continue;
                }
                // Only contacts with no stored match get a new Account. Its phone is the contact's
                // first TEL value.
                account = new Account();
                account.setPhone(contact.getString(Contact.TEL, 0));
            }
            catch(Exception exception3)
            {
                continue;
            }
            StringBuffer stringbuffer = new StringBuffer();
            // Only FORMATTED_NAME is read, and a failure leaves the name empty.
            if(contactlist.isSupportedField(Contact.FORMATTED_NAME) || contactlist.isSupportedField(Contact.NICKNAME))
            {
                try
                {
                    stringbuffer.append(contact.getString(Contact.FORMATTED_NAME, 0));
                }
                catch(Exception exception)
                {
                    stringbuffer.append("");
                }
            } else
            if(contactlist.isSupportedField(Contact.NAME))
            {
                try
                {
                    stringbuffer.append(contact.getString(Contact.NAME, 0));
                }
                catch(Exception exception1)
                {
                    // NAME is a string-array field. Its non-null parts are joined with no
                    // separator.
                    stringbuffer = new StringBuffer();
                    try
                    {
                        String parts[] = contact.getStringArray(Contact.NAME, 0);
                        for(int j = 0; j < parts.length; j++)
                        {
                            if(parts[j] != null)
                            {
                                stringbuffer.append((new StringBuffer(String.valueOf(parts[j]))).append("").toString());
                            }
                        }

                    }
                    catch(Exception exception2)
                    {
                        stringbuffer.append("");
                    }
                }
            }
            // An empty result from every name branch gets the fixed name "Anonymous", so no entry
            // is shown without a name.
            if("".equals(stringbuffer.toString()) || stringbuffer.toString().length() == 0)
            {
                account.name = "Anonymous";
            } else
            {
                account.name = stringbuffer.toString();
            }
            contactItems.addElement(account);
        }
        // The list is closed only after enumeration ends. A failure to close is ignored.
        if(contactlist != null)
        {
            try
            {
                contactlist.close();
            }
            catch(PIMException pimexception1) { }
        }
        // Sorting both lists last means callers always see them ordered by lower-cased display
        // name.
        sortByName(storedItems);
        sortByName(contactItems);
    }

    /**
     * The numbers are stored and RecommendScreen's loading state is started before the thread
     * begins. The method returns without waiting for the sync.
     */
    public final void sendInvites(String numbers[])
    {
        pendingNumbers = numbers;
        (RecommendScreen.getInstance()).startLoading();
        (new Thread(new ContactSyncTask(this))).start();
    }

    /**
     * Each id is parsed as a long from its toString, so a non-numeric id throws
     * NumberFormatException. For each id, contactItems is scanned for accounts with that uin. A
     * match is flagged matched and selected, counted in Account.matchedCount, written as a new
     * record, added to storedItems and removed from contactItems. Both lists are sorted and the
     * listener is alerted once, after all ids.
     */
    public final void markSelected(Vector ids)
    {
        selectedCount = ids.size();
        for(int i = 0; i < ids.size(); i++)
        {
            long id = Long.parseLong(ids.elementAt(i).toString());
            for(int j = 0; j < contactItems.size(); j++)
            {
                Account account = (Account)contactItems.elementAt(j);
                if(id == account.uin)
                {
                    account.matched = true;
                    account.setSelected(true);
                    Account.matchedCount++;
                    if(account != null)
                    {
                        // The store is opened and closed once per matched account. An open failure
                        // and every add error are swallowed, so the account still moves to
                        // storedItems even when nothing was saved.
                        RecordStore recordstore = null;
                        try
                        {
                            recordstore = RmsStore.openStore(storeName, true);
                        }
                        catch(RecordStoreFullException recordstorefullexception)
                        {
                        }
                        catch(RecordStoreException recordstoreexception)
                        {
                        }
                        try
                        {
                            byte record[] = account.toBytes();
                            try
                            {
                                // A store that could not be opened is skipped, like a failed add.
                                if(recordstore != null)
                                {
                                    recordstore.addRecord(record, 0, record.length);
                                }
                            }
                            catch(RecordStoreNotOpenException recordstorenotopenexception)
                            {
                            }
                            catch(RecordStoreFullException recordstorefullexception1)
                            {
                            }
                            catch(RecordStoreException recordstoreexception1)
                            {
                            }
                        }
                        catch(IOException ioexception)
                        {
                        }
                        finally
                        {
                            if(recordstore != null)
                            {
                                try
                                {
                                    recordstore.closeRecordStore();
                                }
                                catch(RecordStoreNotOpenException recordstorenotopenexception2)
                                {
                                    recordstorenotopenexception2.printStackTrace();
                                }
                                catch(RecordStoreException recordstoreexception2)
                                {
                                    recordstoreexception2.printStackTrace();
                                }
                            }
                        }
                    }
                    storedItems.addElement(account);
                    contactItems.removeElement(account);
                }
            }

        }

        sortByName(storedItems);
        sortByName(contactItems);
        if(listener != null)
        {
            listener.showNewFriendsAlert();
        }
    }

    public final void setListener(ScreenListener screenlistener)
    {
        listener = screenlistener;
    }

    /**
     * The display name is matched case-insensitively. Otherwise the phone is tested
     * case-sensitively against the unchanged query. Example: query "AN" matches "Dan" through the
     * lowered "an", and query "55" matches phone "5551234". An empty query matches every account.
     * The result is a new vector, and the input is not modified.
     */
    public static Vector filterItems(Vector accounts, String query)
    {
        Vector result = new Vector();
        String original = query;
        query = query.toLowerCase();
        for(int i = 0; i < accounts.size(); i++)
        {
            Account account = (Account)accounts.elementAt(i);
            String displayName = account.getDisplayName().toLowerCase();
            if(displayName.indexOf(query) >= 0)
            {
                result.addElement(account);
            } else
            {
                String phone = account.phone;
                if(phone.indexOf(original) >= 0)
                {
                    result.addElement(account);
                }
            }
        }

        return result;
    }

    /**
     * Exchange sort in place. For each position i, any later element whose lower-cased display
     * name sorts before the one now at i is swapped into i, so after pass i the smallest remaining
     * name sits at i. Example: ["b","a"] gives i=0, k=1, and "b" compared to "a" is positive, so
     * the result is ["a","b"]. Equal names are never swapped.
     */
    private static void sortByName(Vector accounts)
    {
        int size;
        if((size = accounts.size()) == 0)
        {
            return;
        }
        for(int i = 0; i < size - 1; i++)
        {
            for(int k = i + 1; k < size; k++)
            {
                Account first = (Account)accounts.elementAt(i);
                Account second = (Account)accounts.elementAt(k);
                int order = 0;
                int cmp;
                if((cmp = first.getDisplayName().toLowerCase().compareTo(second.getDisplayName().toLowerCase())) > 0)
                {
                    order = cmp;
                }
                if(order > 0)
                {
                    // The two remove/insert pairs swap positions i and k and leave the size
                    // unchanged. k is handled first because k > i, so removing at i cannot shift
                    // it.
                    accounts.removeElementAt(k);
                    accounts.insertElementAt(first, k);
                    accounts.removeElementAt(i);
                    accounts.insertElementAt(second, i);
                }
            }

        }

    }
}
