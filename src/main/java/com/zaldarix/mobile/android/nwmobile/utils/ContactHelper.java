package com.zaldarix.mobile.android.nwmobile.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.util.Log;

import com.zaldarix.mobile.android.nwmobile.model.AddressBookContact;

/**
 * Helper class for interacting with the local address book
 *
 */
public final class ContactHelper {
    /**
     * Default constructor for ContactHelper.
     */
    private ContactHelper() {
	    // Do nothing
    }
    
    /**
     * Checks to see if a name/address is in the Address Book.
     * 
     * @param   context - Android context.
     * @param   inputContactPoint - contact point to check
     * @return  boolean -- true is returned if the first contact with
     *          that name exists in the addressbook and has phone numbers,
     *          else a false value is returned.
     */
    public static boolean isContactInAddressBook(Context context, 
    		AddressBookContact inputContactPoint) {
        // The lookup matches the display name exactly, so a contact stored under a differently
        // spelled or cased name is not found.
        Uri myPeopleUri =  People.CONTENT_URI;
        boolean hasTelePhoneNumberList = false;
        boolean hasContactInAddressBook = false;
        String[] projection = new String[] {
                People.DISPLAY_NAME,
                People._ID,
                People.PRIMARY_PHONE_ID,
        };

        String[] inputContactPointArr = new String[1];
        inputContactPointArr[0] = inputContactPoint.getName();
        Log.d("ContactHelper", "Input Name/PhoneNumber = " + inputContactPoint.getName() + "/" + inputContactPoint.getPhone());

        String contactId = "";
        ContentResolver cr = context.getContentResolver();
        // The name goes in as a selection argument rather than being joined into the where clause,
        // so quotes in a name cannot break the query.
        Cursor cur = cr.query(myPeopleUri, projection, People.DISPLAY_NAME + " = ?", inputContactPointArr, null);
        if (cur != null && cur.getCount() > 0)
        {
            // Only the first matching contact is checked
            cur.moveToNext();
            // Set as soon as any row matches, but cleared again below unless that contact also has
            // at least one phone number.
            hasContactInAddressBook = true;
            // This id is the key the phones table uses in PERSON_ID, so it links the second query
            // to the matched person.
            contactId = cur.getString(cur.getColumnIndex(People._ID));
            Log.d("ContactHelper", "Retrieved Name = " + contactId);

            Uri myNumbers = Phones.CONTENT_URI;
            String[] numberProjection = new String[] { Phones._ID,
                    Phones.PERSON_ID, Phones.NUMBER, Phones.TYPE };

            String[] selArgs = new String[] { contactId };
            // The person id is stored in the PeopleColumns._ID
            Cursor phoneCursor = cr.query(myNumbers, numberProjection,
                    Phones.PERSON_ID + " = ?", selArgs, null);

            // The phone query result is not checked for null before use, unlike the people query
            // above.
            if(phoneCursor.getCount() > 0)
            {
                Log.d("ContactHelper",
                        "Phone number exists for id  =  " + contactId);
                hasTelePhoneNumberList = true;

                // Both arrays are sized from the row count, so count never passes the last index
                // while the loop walks the same cursor.
                String phoneNumberList[] =
                        new String[phoneCursor.getCount()];
                String phoneTypeList[] =
                        new String[phoneCursor.getCount()];

                int count = 0;

                while (phoneCursor.moveToNext())
                {
                    phoneNumberList[count] =
                            phoneCursor.getString(
                                    phoneCursor.getColumnIndex(
                                            Phones.NUMBER));
                    phoneTypeList[count] =
                            phoneCursor.getString(
                                    phoneCursor.getColumnIndex(
                                            Phones.TYPE));
                    Log.d("ContactHelper",
                            "Phone number = " + phoneNumberList[count]
                                    + ", Phone type = "
                                    + phoneTypeList[count]);

                    
                    count++;
                }
            }
            // Closed on every path through the match branch; the people cursor is closed
            // separately below.
            phoneCursor.close();
        }
        if (cur != null && !cur.isClosed())
        {
            cur.close();
        }

        // Arbitrary check -- if name found then check for telephone
        // numbers.
        if (! hasTelePhoneNumberList)
        {
            // A name match with no phone numbers counts as not in the address book, so the result
            // is true only when both were found.
            hasContactInAddressBook = false;
        }

        return hasContactInAddressBook;
    }

    /**
     * Adds the contact to the address book.
     * 
     * @param actContext - context
     * @param contactPoint - contact to add
     * @return returns true upon successfully adding contact
     */
    public static boolean addContactToAddressBook(Context actContext, 
    		AddressBookContact contactPoint)    
    {
        // NAME and DISPLAY_NAME get the same value so the later isContactInAddressBook lookup by
        // DISPLAY_NAME can match this entry.
        ContentValues values = new ContentValues();
        values.put(People.NAME, contactPoint.getName()); 
        values.put(People.DISPLAY_NAME, contactPoint.getName());        
        Log.d("ContactHelper", "Value being inserted is : " + contactPoint.getName());
        ContentResolver cr = actContext.getContentResolver();
        // 1. Main Entry
        Uri newContactUri = cr.insert(People.CONTENT_URI, values);
        if (newContactUri != null)
        {
            // 2.  Phone
            // true if phone is added
            boolean hasPhoneNumberAddedResult = addPhoneNumberForContact(
                actContext, contactPoint.getPhone(), newContactUri);
            // Email and address are only attempted after the phone insert succeeds; if it fails
            // the person row already inserted stays and false is returned.
            if (hasPhoneNumberAddedResult)
            {
                // 3. Email
                if (contactPoint.getEmail() != null
                        && contactPoint.getEmail().trim().length() > 0)
                {
                    // The result of the email and address inserts is ignored, so a failure there
                    // still leaves the method returning true.
                    addEmailForContact(
                        actContext, contactPoint.getEmail(), newContactUri);
                }
                // 4. Address
                if (contactPoint.getAddress() != null
                        && contactPoint.getAddress().trim().length() > 0)
                {
                    addAddressForContact(
                        actContext, contactPoint.getAddress(), newContactUri);

                }


                return true;
            }
        }
        else
        {
            Log.d("ContactHelper", "People : Name not added");
        }
        return false;
    }

    /**
     * Adds the phone number with the Contact using URI newContactUri.
     * @param actContext - the context
     * @param phoneNumberValue - phone number
     * @param newContactUri - user URI
     * @return true if phone successfully added
     */
    private static boolean addPhoneNumberForContact(
            Context actContext, String phoneNumberValue, Uri newContactUri)   
    {
        // The phone row is inserted under the new person's URI, which ties it to that person
        // without setting PERSON_ID by hand.
        Uri newPhoneUri = Uri.withAppendedPath(
            newContactUri, People.Phones.CONTENT_DIRECTORY);
        ContentValues phoneValues = new ContentValues();
        phoneValues.put(People.Phones.NUMBER,  phoneNumberValue);
        // Every number added here is stored as a work phone.
        phoneValues.put(People.Phones.TYPE, Contacts.PhonesColumns.TYPE_WORK);
        Uri resultUri = actContext.getContentResolver().insert(
            newPhoneUri, phoneValues);
        
        boolean resultFlag = false;
        
        if (resultUri != null)
        {
            Log.d("ContactHelper", "Phone Added ");
            resultFlag = true;
        }
        else
        {
            Log.d("ContactHelper", "Phone was not added");
        }
        
        return resultFlag;
    }

    /**
     * Adds the email address to the Contact using URI newContactUri.
     * @param actContext - the context
     * @param emailAddress - email address value
     * @param newContactUri - user URI
     * @return true if email successfully added
     */
    private static boolean addEmailForContact(
            Context actContext, String emailAddress, Uri newContactUri)  
    {
        // Email and postal address share the contact methods directory; KIND tells them apart.
        Uri newEmailUri = Uri.withAppendedPath(newContactUri, People.ContactMethods.CONTENT_DIRECTORY);                                 
        
        ContentValues emailValues = new ContentValues();
        emailValues.put(People.ContactMethods.KIND, Contacts.KIND_EMAIL);
        emailValues.put(People.ContactMethods.TYPE,
            Contacts.ContactMethodsColumns.TYPE_WORK);
        emailValues.put(People.ContactMethods.DATA, emailAddress);        
        Uri resultUri = actContext.getContentResolver().insert(
            newEmailUri, emailValues);
        
        boolean resultFlag = false;
        
        if (resultUri != null)
        {
            Log.d("ContactHelper", "Email Added ");
            resultFlag = true;
        }
        else
        {
            Log.d("ContactHelper", "Email was not added");
        }       
        
        return resultFlag;
    }

    /**
     * Adds the address to the Contact using URI newContactUri.
     * @param actContext - the context
     * @param postalAddress - address value
     * @param newContactUri - user URI
     * @return true if address successfully added
     */
    private static boolean addAddressForContact(
            Context actContext, String postalAddress, Uri newContactUri)  
    {
        Uri newPostalAddressUri = Uri.withAppendedPath(newContactUri,
            People.ContactMethods.CONTENT_DIRECTORY);                                 
        
        ContentValues addressValues = new ContentValues();
        addressValues.put(People.ContactMethods.KIND, Contacts.KIND_POSTAL);
        addressValues.put(People.ContactMethods.TYPE,
            Contacts.ContactMethodsColumns.TYPE_WORK);
        addressValues.put(People.ContactMethods.DATA, postalAddress);        
        Uri resultUri = actContext.getContentResolver().insert(
            newPostalAddressUri, addressValues);
        
        boolean resultFlag = false;
        
        if (resultUri != null)
        {
            Log.d("ContactHelper", "Address Added ");
            resultFlag = true;
        }
        else
        {
            Log.d("ContactHelper", "Address was not added");
        }       
        
        return resultFlag;
    }

}
