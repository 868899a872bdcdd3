// Stand-in for xUtils 2's ViewUtils: sets @ContentView layouts, fills @ViewInject fields and binds
// @OnClick / @OnItemClick methods, walking the handler's class and its app superclasses.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ViewUtils {

    private interface Finder {
        View find(int id);
    }

    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isAppClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        injectObject(activity, activity::findViewById);
    }

    public static void inject(Object handler, View root) {
        injectObject(handler, root::findViewById);
    }

    private static boolean isAppClass(Class<?> c) {
        if (c == null) return false;
        String name = c.getName();
        return !name.startsWith("android.") && !name.startsWith("java.");
    }

    private static void injectObject(Object handler, Finder finder) {
        for (Class<?> c = handler.getClass(); isAppClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                View view = finder.find(inject.value());
                if (view == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            view.setOnClickListener(v -> call(handler, method, v));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    method.setAccessible(true);
                    AdapterView.OnItemClickListener listener =
                            (parent, v, position, id) -> call(handler, method, parent, v, position, id);
                    for (int id : onItemClick.value()) {
                        View view = finder.find(id);
                        if (view != null) {
                            // Any view with setOnItemClickListener (an AdapterView or a wrapper around one).
                            try {
                                view.getClass().getMethod("setOnItemClickListener",
                                        AdapterView.OnItemClickListener.class).invoke(view, listener);
                            } catch (ReflectiveOperationException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Calls the handler method with as many of the event's arguments as it declares. */
    private static void call(Object handler, Method method, Object... args) {
        try {
            method.invoke(handler, Arrays.copyOf(args, method.getParameterCount()));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
