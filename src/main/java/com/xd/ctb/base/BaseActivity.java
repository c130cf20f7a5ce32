/*
 * Gives activities automatic view binding. After any setContentView, fields marked @ViewId are
 * filled by reflection from the window's view tree. The other base classes call the same static
 * findViews.
 */
package com.xd.ctb.base;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class BaseActivity extends Activity
{
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		// setContentView之后，自动绑定@ViewId控件
		findViews(this, getWindow().getDecorView());
	}

	/**
	 * 把obj中带@ViewId的变量赋值为view中对应id的控件（与BaseFragment.findViews相同）
	 */
	static void findViews(Object obj, View view)
	{
		// Only fields declared on the runtime class itself are scanned; fields inherited from
		// superclasses are not.
		Field[] fields = obj.getClass().getDeclaredFields();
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
					field.set(obj, view.findViewById(annotation.id()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
