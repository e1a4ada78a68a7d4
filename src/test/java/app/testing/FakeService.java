package app.testing;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.mediautil.PlaybackRemote;

/** A test's stand-in for the bound playback service: answer gets each call; where it gives null, a number or flag reads as 0 or false. */
public final class FakeService {

    public interface Answer {
        Object answer(Method method, Object[] args);
    }

    public static PlaybackRemote of(Answer answer) {
        return (PlaybackRemote) Proxy.newProxyInstance(PlaybackRemote.class.getClassLoader(),
                new Class<?>[]{PlaybackRemote.class}, (proxy, method, args) -> {
                    Object value = answer.answer(method, args);
                    Class<?> t = method.getReturnType();
                    if (value != null) return value;
                    return t == int.class ? 0 : t == long.class ? 0L : t == boolean.class ? false : t == float.class ? 0f : null;
                });
    }
}
