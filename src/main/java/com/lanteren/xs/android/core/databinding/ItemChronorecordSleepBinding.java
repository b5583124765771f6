/*
 * Holds typed references to twenty-four SleepLogging children of a LinearLayout inflated from
 * item_chronorecord_sleep. Both inflate overloads end in bind, which looks up every child by ID
 * and only then builds the object through the private constructor, so an instance exists only when
 * all twenty-four views were found. The fields are final and set once, so callers read them
 * directly after inflate or bind returns, and nothing here changes them afterwards.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.stdlib.itemformats.chronosheet.sleep.SleepLogging;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemChronorecordSleepBinding implements ViewBinding {
  /**
   * The same LinearLayout that bind received and cast; getRoot hands it out so callers can attach
   * or display the whole item.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public SleepLogging field is a child found under the root by the ID of the same name.
   * None is null once construction finishes, because bind leaves before the constructor at the
   * first lookup that fails.
   */
  @NonNull
  public final SleepLogging eight;

  @NonNull
  public final SleepLogging eighteen;

  @NonNull
  public final SleepLogging eleven;

  @NonNull
  public final SleepLogging fifteen;

  @NonNull
  public final SleepLogging five;

  @NonNull
  public final SleepLogging four;

  @NonNull
  public final SleepLogging fourteen;

  @NonNull
  public final SleepLogging nine;

  @NonNull
  public final SleepLogging nineteen;

  @NonNull
  public final SleepLogging one;

  @NonNull
  public final SleepLogging seven;

  @NonNull
  public final SleepLogging seventeen;

  @NonNull
  public final SleepLogging six;

  @NonNull
  public final SleepLogging sixteen;

  @NonNull
  public final SleepLogging ten;

  @NonNull
  public final SleepLogging thirteen;

  @NonNull
  public final SleepLogging three;

  @NonNull
  public final SleepLogging twelve;

  @NonNull
  public final SleepLogging twenty;

  @NonNull
  public final SleepLogging twentyone;

  @NonNull
  public final SleepLogging twentythree;

  @NonNull
  public final SleepLogging twentytwo;

  @NonNull
  public final SleepLogging two;

  @NonNull
  public final SleepLogging zero;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null. The parameters follow the same alphabetical order as the lookups in bind.
   */
  private ItemChronorecordSleepBinding(@NonNull LinearLayout rootView, @NonNull SleepLogging eight,
      @NonNull SleepLogging eighteen, @NonNull SleepLogging eleven, @NonNull SleepLogging fifteen,
      @NonNull SleepLogging five, @NonNull SleepLogging four, @NonNull SleepLogging fourteen,
      @NonNull SleepLogging nine, @NonNull SleepLogging nineteen, @NonNull SleepLogging one,
      @NonNull SleepLogging seven, @NonNull SleepLogging seventeen, @NonNull SleepLogging six,
      @NonNull SleepLogging sixteen, @NonNull SleepLogging ten, @NonNull SleepLogging thirteen,
      @NonNull SleepLogging three, @NonNull SleepLogging twelve, @NonNull SleepLogging twenty,
      @NonNull SleepLogging twentyone, @NonNull SleepLogging twentythree,
      @NonNull SleepLogging twentytwo, @NonNull SleepLogging two, @NonNull SleepLogging zero) {
    this.rootView = rootView;
    this.eight = eight;
    this.eighteen = eighteen;
    this.eleven = eleven;
    this.fifteen = fifteen;
    this.five = five;
    this.four = four;
    this.fourteen = fourteen;
    this.nine = nine;
    this.nineteen = nineteen;
    this.one = one;
    this.seven = seven;
    this.seventeen = seventeen;
    this.six = six;
    this.sixteen = sixteen;
    this.ten = ten;
    this.thirteen = thirteen;
    this.three = three;
    this.twelve = twelve;
    this.twenty = twenty;
    this.twentyone = twentyone;
    this.twentythree = twentythree;
    this.twentytwo = twentytwo;
    this.two = two;
    this.zero = zero;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChronorecordSleepBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the inflated view is not attached anywhere and its layout params are
    // not resolved against a container. The caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChronorecordSleepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that fit it. attachToRoot
    // is always false here and attaching is done by hand below, so the view is added at most once.
    View root = inflater.inflate(R.layout.item_chronorecord_sleep, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true. The one-argument overload passes
      // false, so it never reaches this line.
      parent.addView(root);
    }
    // Binding runs on the freshly inflated root whether or not it was attached. A missing child
    // therefore throws here after the view may already sit in parent.
    return bind(root);
  }

  @NonNull
  public static ItemChronorecordSleepBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // The lookups run in a fixed order (eight, eighteen, eleven … two, zero) and the block is left
    // at the first null. For example, if both four and zero are absent, id still holds R.id.four
    // at the break, so only four is named.
    missingId: {
      id = R.id.eight;
      SleepLogging eight = ViewBindings.findChildViewById(rootView, id);
      if (eight == null) {
        break missingId;
      }

      id = R.id.eighteen;
      SleepLogging eighteen = ViewBindings.findChildViewById(rootView, id);
      if (eighteen == null) {
        break missingId;
      }

      id = R.id.eleven;
      SleepLogging eleven = ViewBindings.findChildViewById(rootView, id);
      if (eleven == null) {
        break missingId;
      }

      id = R.id.fifteen;
      SleepLogging fifteen = ViewBindings.findChildViewById(rootView, id);
      if (fifteen == null) {
        break missingId;
      }

      id = R.id.five;
      SleepLogging five = ViewBindings.findChildViewById(rootView, id);
      if (five == null) {
        break missingId;
      }

      id = R.id.four;
      SleepLogging four = ViewBindings.findChildViewById(rootView, id);
      if (four == null) {
        break missingId;
      }

      id = R.id.fourteen;
      SleepLogging fourteen = ViewBindings.findChildViewById(rootView, id);
      if (fourteen == null) {
        break missingId;
      }

      id = R.id.nine;
      SleepLogging nine = ViewBindings.findChildViewById(rootView, id);
      if (nine == null) {
        break missingId;
      }

      id = R.id.nineteen;
      SleepLogging nineteen = ViewBindings.findChildViewById(rootView, id);
      if (nineteen == null) {
        break missingId;
      }

      id = R.id.one;
      SleepLogging one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = R.id.seven;
      SleepLogging seven = ViewBindings.findChildViewById(rootView, id);
      if (seven == null) {
        break missingId;
      }

      id = R.id.seventeen;
      SleepLogging seventeen = ViewBindings.findChildViewById(rootView, id);
      if (seventeen == null) {
        break missingId;
      }

      id = R.id.six;
      SleepLogging six = ViewBindings.findChildViewById(rootView, id);
      if (six == null) {
        break missingId;
      }

      id = R.id.sixteen;
      SleepLogging sixteen = ViewBindings.findChildViewById(rootView, id);
      if (sixteen == null) {
        break missingId;
      }

      id = R.id.ten;
      SleepLogging ten = ViewBindings.findChildViewById(rootView, id);
      if (ten == null) {
        break missingId;
      }

      id = R.id.thirteen;
      SleepLogging thirteen = ViewBindings.findChildViewById(rootView, id);
      if (thirteen == null) {
        break missingId;
      }

      id = R.id.three;
      SleepLogging three = ViewBindings.findChildViewById(rootView, id);
      if (three == null) {
        break missingId;
      }

      id = R.id.twelve;
      SleepLogging twelve = ViewBindings.findChildViewById(rootView, id);
      if (twelve == null) {
        break missingId;
      }

      id = R.id.twenty;
      SleepLogging twenty = ViewBindings.findChildViewById(rootView, id);
      if (twenty == null) {
        break missingId;
      }

      id = R.id.twentyone;
      SleepLogging twentyone = ViewBindings.findChildViewById(rootView, id);
      if (twentyone == null) {
        break missingId;
      }

      id = R.id.twentythree;
      SleepLogging twentythree = ViewBindings.findChildViewById(rootView, id);
      if (twentythree == null) {
        break missingId;
      }

      id = R.id.twentytwo;
      SleepLogging twentytwo = ViewBindings.findChildViewById(rootView, id);
      if (twentytwo == null) {
        break missingId;
      }

      id = R.id.two;
      SleepLogging two = ViewBindings.findChildViewById(rootView, id);
      if (two == null) {
        break missingId;
      }

      id = R.id.zero;
      SleepLogging zero = ViewBindings.findChildViewById(rootView, id);
      if (zero == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups succeeded. The cast happens last, so a root that
      // holds every child but is not a LinearLayout fails here with ClassCastException rather than
      // the missing-view exception.
      return new ItemChronorecordSleepBinding((LinearLayout) rootView, eight, eighteen, eleven,
          fifteen, five, four, fourteen, nine, nineteen, one, seven, seventeen, six, sixteen, ten,
          thirteen, three, twelve, twenty, twentyone, twentythree, twentytwo, two, zero);
    }
    // getResourceName turns the int ID into its full resource name for the message. If the ID is
    // unknown to these resources, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported by throwing rather than by returning null, so callers never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
