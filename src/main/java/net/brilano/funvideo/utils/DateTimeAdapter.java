package net.brilano.funvideo.utils;

import com.google.a.r;
import com.google.a.s;

import java.lang.reflect.Type;

import org.c.a.f_2;

/**
 * b delegates to fromJsonElement, and a wraps src.toString() in com.google.a.q. GsonProvider
 * registers this for org.c.a.b_2.
 */
public class DateTimeAdapter implements com.google.a.k, s<org.c.a.b_2> {

    @Override
    public Object b(com.google.a.l json, Type typeOfT, com.google.a.j context) {
        return fromJsonElement(json, typeOfT, context);
    }

    @Override
    public com.google.a.l a(org.c.a.b_2 src, Type typeOfSrc, r context) {
        return new com.google.a.q(src.toString());
    }

    public org.c.a.b_2 fromJsonElement(com.google.a.l json, Type typeOfT, com.google.a.j context) {
        return org.c.a.b_2.a(json.b()).a(f_2.a());
    }
}
