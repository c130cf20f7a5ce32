/*
 * Binds @ViewId-annotated fields on a support Fragment by reflection: findViews walks the fields
 * of the runtime subclass and assigns each one the view found under the annotation's id in the
 * given root.
 */
package com.xd.ctb.base;

import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment
{
	public void findViews(View view)
	{
		Class<? extends BaseFragment> cls = this.getClass();
		// getDeclaredFields returns only the concrete class's own fields, so annotated fields in
		// superclasses are never bound; an id not found leaves the field null, and a type mismatch
		// is printed and skipped.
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
