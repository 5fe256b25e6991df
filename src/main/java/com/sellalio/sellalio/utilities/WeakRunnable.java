/*
 * Base Runnable that holds its target only weakly, so get can return null once the target is
 * collected.
 */
package com.sellalio.sellalio.utilities;

import java.lang.ref.WeakReference;

public abstract class WeakRunnable<T> implements Runnable
{
	private WeakReference<T> mTarget;
	
	public WeakRunnable(T target)
	{
		this.mTarget = new WeakReference<>(target);
	}
	
	public T get()
	{
		return this.mTarget.get();
	}
}
