package com.garverel;

import com.facebook.react.bridge.Promise;

/** What JavaScript receives from a module method: its value, or the rejection's code. */
public class TestPromise implements Promise {
  public Object value;
  public String rejectedCode;

  @Override
  public void resolve(Object value) {
    this.value = value;
  }

  @Override
  public void reject(String code, String message) {
    rejectedCode = code;
  }
}
