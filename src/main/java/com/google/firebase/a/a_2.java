/*
 * Keeps the cq passed to its constructor in a final field after handing it to c.a, and declares
 * three empty static nested classes with no-argument constructors.
 */
package com.google.firebase.a;

import com.google.android.gms.b.cq;

public final class a_2
{
  private final cq a;

  public a_2(cq a)
  {
    com.google.android.gms.common.internal.c.a(a);
    this.a = a;
  }

  public static class a_3
  {
    public a_3()
    {
    }
  }

  public static class b
  {
    public b()
    {
    }
  }

  public static class c
  {
    public c()
    {
    }
  }
}
