/*
 * Binds cursor columns to child views by position: columnNames[i] is resolved once to
 * columnIndices[i], and that column is shown in the view with id viewIds[i]. For each view,
 * bindView first asks the optional ViewBinder, then falls back to setting text on a TextView or an
 * image on an ImageView. columnIndices must be recomputed whenever the cursor or the column names
 * change, so the constructors, swapCursor and changeCursorAndColumns all call updateColumnIndices
 * before the adapter uses the new cursor. convertToString tries the converter first, then the
 * chosen column, then the superclass.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

public class CursorViewAdapter extends ResourceCursorAdapter {
   public ViewBinder viewBinder;
   @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
   public int[] viewIds;
   @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
   public int[] columnIndices;
   public CursorToStringConverter cursorToStringConverter;
   public String[] columnNames;
   public int stringConversionColumn;

   @Deprecated
   public CursorViewAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
      super(context, layout, c);
      // -1 means no conversion column, so convertToString() falls back to the superclass.
      this.stringConversionColumn = -1;
      this.viewIds = to;
      this.columnNames = from;
      this.updateColumnIndices(c, from);
   }

   public CursorViewAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
      super(context, layout, c, flags);
      this.stringConversionColumn = -1;
      this.viewIds = to;
      this.columnNames = from;
      this.updateColumnIndices(c, from);
   }

   @Override
   public void bindView(View view, Context context, Cursor cursor) {
      ViewBinder binder = this.viewBinder;
      // The loop length comes from viewIds, but columnIndices is read with the same index, so it
      // needs at least as many entries as viewIds.
      int count = this.viewIds.length;
      int[] from = this.columnIndices;
      int[] to = this.viewIds;

      for(int i = 0; i < count; ++i) {
         View v = view.findViewById(to[i]);
         // A view id that is not found in this row's layout is skipped without error.
         if (v != null) {
            boolean bound = false;
            if (binder != null) {
               // A binder that returns true has handled the view itself; false lets the default
               // text or image binding run.
               bound = binder.bindValue(v, cursor, from[i]);
            }

            if (!bound) {
               String text = cursor.getString(from[i]);
               // A NULL column is shown as an empty string rather than passed on as null.
               if (text == null) {
                  text = "";
               }

               if (v instanceof TextView) {
                  this.setTextFromValue((TextView)v, text);
               } else {
                  // Only TextView and ImageView have a default binding; any other view type needs
                  // a ViewBinder that returns true, or this throws.
                  if (!(v instanceof ImageView)) {
                     String className = v.getClass().getName();
                     throw new IllegalStateException(className + " is not a  view that can be bounds by this SimpleCursorAdapter");
                  }

                  this.setImageFromText((ImageView)v, text);
               }
            }
         }
      }

   }

   public ViewBinder getViewBinder() {
      return this.viewBinder;
   }

   public void setViewBinder(ViewBinder binder) {
      this.viewBinder = binder;
   }

   /**
    * Text that parses as an integer is treated as a drawable resource id; anything else, such as
    * "abc", throws NumberFormatException and is loaded as a URI instead.
    */
   public void setImageFromText(ImageView v, String text) {
      try {
         v.setImageResource(Integer.parseInt(text));
      } catch (NumberFormatException e) {
         v.setImageURI(Uri.parse(text));
      }

   }

   public void setTextFromValue(TextView v, String text) {
      v.setText(text);
   }

   public int getStringConversionColumn() {
      return this.stringConversionColumn;
   }

   public void setStringConversionColumn(int stringConversionColumn) {
      this.stringConversionColumn = stringConversionColumn;
   }

   public CursorToStringConverter getCursorToStringConverter() {
      return this.cursorToStringConverter;
   }

   public void setCursorToStringConverter(CursorToStringConverter cursorToStringConverter) {
      this.cursorToStringConverter = cursorToStringConverter;
   }

   @Override
   public CharSequence convertToString(Cursor cursor) {
      if (this.cursorToStringConverter != null) {
         return this.cursorToStringConverter.convertToString(cursor);
      } else {
         // The column index is used directly, so it must be valid for the current cursor; the
         // default -1 fails the > -1 test and defers to the superclass.
         return (CharSequence)(this.stringConversionColumn > -1 ? cursor.getString(this.stringConversionColumn) : super.convertToString(cursor));
      }
   }

   /**
    * The array is reused when the name count is unchanged and reallocated otherwise; an unknown
    * column name makes getColumnIndexOrThrow throw IllegalArgumentException.
    */
   private void updateColumnIndices(Cursor cursor, String[] columnNames) {
      if (cursor != null) {
         int count = columnNames.length;
         if (this.columnIndices == null || this.columnIndices.length != count) {
            this.columnIndices = new int[count];
         }

         for(int i = 0; i < count; ++i) {
            this.columnIndices[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
         }
      } else {
         this.columnIndices = null;
      }

   }

   @Override
   public Cursor swapCursor(Cursor cursor) {
      // Indices are recomputed before the superclass installs the cursor, so any bind after the
      // swap reads the new cursor's columns.
      this.updateColumnIndices(cursor, this.columnNames);
      return super.swapCursor(cursor);
   }

   /**
    * Names and view ids are replaced before the indices are recomputed, because
    * updateColumnIndices reads the new names. The base changeCursor closes the previous cursor,
    * unlike swapCursor.
    */
   public void changeCursorAndColumns(Cursor c, String[] from, int[] to) {
      this.columnNames = from;
      this.viewIds = to;
      this.updateColumnIndices(c, from);
      super.changeCursor(c);
   }

   /**
    * When set, this replaces both the conversion column and the superclass in convertToString.
    */
   public interface CursorToStringConverter {
      CharSequence convertToString(Cursor cursor);
   }

   /**
    * bindValue receives the resolved column index, not the column name.
    */
   public interface ViewBinder {
      boolean bindValue(View view, Cursor cursor, int columnIndex);
   }
}
