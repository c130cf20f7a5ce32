/*
 * Gives a SherlockListFragment the same reflective @ViewId binding: findViews sets each annotated
 * field of the runtime subclass to the view with that id under the given root.
 */
package com.xd.ctb.base;

import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;

import java.lang.reflect.Field;

public class BaseListFragment extends SherlockListFragment
{
	public void findViews(View view)
	{
		Class<? extends BaseListFragment> cls = this.getClass();
		// Only the concrete subclass's own fields are seen, not inherited ones; a missing id
		// assigns null, and an incompatible field type is printed and skipped.
		Field[] fields = cls.getDeclaredFields();
		if ((fields == null) || (fields.length == 0))
			return;

		for (Field field : fields)
		{
			ViewId annotation = field.getAnnotation(ViewId.class);
			if (annotation != null)
			{
				field.setAccessible(true); // 确保变量可以被存取
				try
				{
					Object newValue = view.findViewById(annotation.id());
					field.set(this, newValue); // 等于:this->field=newValue
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
