/*
 * Keeps the player's id and display name in the "preferences" SharedPreferences under keys
 * prefixed by the class name. ini restores both; when no id is stored it asks for the accounts
 * permission. A grant leads to an account-based id, from a chooser on API 23+ or the first account
 * below it. A refusal leads to a random id. Activity results arrive through queryAccounts23_Result
 * (request 555) and onRequestPermissionsResult (request 888). alert asks for a Latin-letter name,
 * saves it and opens the top-gamers form.
 */
package com.ixnetia.solitaire;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

class User
{
   protected String name;
   protected String id = null;
   private String [] PERMISSIONS = {Manifest.permission.GET_ACCOUNTS };
   private static final String className = User.class.getSimpleName();

   void ini()
   {
      rest();
      if(id == null)checkPermissionDanger();
   }

   private void rest()
   {
      // A null id marks a first run; the name falls back to its current value when none is stored.
      id = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "id", null );
      name = Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(className + "name", name );
   }

   private void save()
   {
      Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "id", id).apply();
      Act.act.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(className + "name", name).apply();
   }

   private void checkPermissionDanger_Result(boolean success)
   {
      if(success) queryAccounts();
      else setIdRandom();
   }

   private void queryAccounts()
   {
      // API 23 and above shows an account chooser instead of reading the account list directly.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) queryAccounts23();
      else setIdAccount6();
   }

   private void setIdRandom()
   {
      // 25 characters from a 37-symbol alphabet, saved immediately.
      id = getRandomString(25);
      save();
   }

   private void setIdAccount6()
   {
      String key = null;
      try
      {
         AccountManager authMgr = AccountManager.get(Act.act);
         Account [] accounts = authMgr.getAccountsByType("com.google");
         // Falls back to accounts of any type when no Google account exists; the first account's
         // name becomes the id.
         if(accounts.length < 1) accounts = authMgr.getAccounts();
         if(accounts.length > 0) key = accounts[0].name;
      }
      catch(Exception ignore)
      {
         Logs.i();
      }
      if(key != null) id = key;
      else setIdRandom();
      save();
   }

   private void queryAccounts23()
   {
      // Offers only Google accounts and always prompts; the choice returns with request code 555.
      Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
      Act.act.startActivityForResult(intent, 555);
   }

   void queryAccounts23_Result(Intent intent)
   {
      // "authAccount" is the extra under which the chosen account's name is returned.
      id = intent.getStringExtra("authAccount");
      if (intent.hasExtra("userdata")) name = intent.getStringExtra("userdata");
      save();
   }

   private String getUsername()
   {
      AccountManager manager = AccountManager.get(Act.act);
      Account[] accounts = manager.getAccountsByType("com.google");
      List<String> possibleEmails = new LinkedList<String>();

      for (Account account : accounts)
      {
         possibleEmails.add(account.name);
      }

      if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null)
      {
         String mail = possibleEmails.get(0);
         String[] parts = mail.split("@");

         if (parts.length > 1) return parts[0];
      }
      return null;
   }

   protected void alert()
   {
      final EditText edittext = new EditText(Act.act);
      edittext.setHint(R.string.user_hint);
      // only latin letters are accepted
      InputFilter filter = (source, start, end, dest, dstart, dend) ->
      {
         // The filter tests the whole text as it would look after the edit. Returning "" drops the
         // change and null accepts it. For example, typing '1' after "Bob" tests "Bob1", which
         // fails.
         String new_name =
            dest.subSequence(0, dstart).toString() +
            source.subSequence(start, end) +
            dest.subSequence(dend, dest.length()).toString();
         if(!Pattern.matches("[a-zA-Z]+", new_name) ) return "";
         return null;
      };
      edittext.setFilters(new InputFilter[]{filter });
      new AlertDialog.Builder(Act.act)
      .setView(edittext)
      .setTitle(R.string.user_name)
      .setNeutralButton(R.string.user_noname, (dialog, whichButton) ->
      {
         name = "noname";
         click();
      })
      .setPositiveButton(android.R.string.ok, (dialog, whichButton) ->
      {
         name = edittext.getText().toString();
         click();
      }).create().show();
   }

   private void click()
   {
         // Names shorter than two characters, including an empty OK input, are stored as "noname".
         if(name.length() < 2) name = "noname";
         save();
         Act.act.dialogyStatistcs.topGamersForm();
   }

   private void checkPermissionDanger()
   {
      Logs.i();
      if (!hasPermissions(Act.act, PERMISSIONS))
      {
         // The outcome arrives in onRequestPermissionsResult with request code 888.
         ActivityCompat.requestPermissions(Act.act, PERMISSIONS, 888);
      }
      else
      {
         Logs.v("Permission has already been granted");
         checkPermissionDanger_Result(true);
      }
   }

   private static boolean hasPermissions(Context context, String... permissions)
   {
      // A null context or permission list counts as granted.
      if (context != null && permissions != null)
         for (String permission : permissions)
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
               return false;
      return true;
   }

   void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
   {
      // Results are ignored once an id exists, so a late callback cannot replace it.
      if(id != null) return;
      if (requestCode == 888)
      {
         // An empty result array, as when the request is interrupted, is treated as a refusal.
         if (grantResults.length > 0)
         {
            for (int per : grantResults)
            {
               if (per != PackageManager.PERMISSION_GRANTED)
               {
                  failPermission();
                  return;
               }
            }
            Logs.v("Permission success granted");
            checkPermissionDanger_Result(true);
         }
         else failPermission();
      }
   }

   private void failPermission()
   {
      Logs.i();
      Logs.v("Permission fail");
      checkPermissionDanger_Result(false);
   }

   private String getRandomString(int sizeOfRandomString)
   {
      Random random = new SecureRandom();

      // 37 symbols: 26 letters, 10 digits and a hyphen, each drawn uniformly by SecureRandom.
      String chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9-";
      char[] dics = chars.toCharArray();
      StringBuilder sb = new StringBuilder(sizeOfRandomString);
      for (int i = 0; i < sizeOfRandomString; i++)
         sb.append(dics[random.nextInt(dics.length)]);
      return sb.toString();
   }
}
