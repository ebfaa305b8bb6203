"""Writes a ViewBinding class, shaped like the committed ones, for each layout in src/main/res/layout
that has no committed binding: a field per view with an id, inflate() and bind()."""
import os, re, sys
import xml.etree.ElementTree as ET

A = '{http://schemas.android.com/apk/res/android}'
WIDGETS = {'View', 'ViewStub', 'SurfaceView', 'TextureView'}
res, src, out = sys.argv[1], sys.argv[2], sys.argv[3]
camel = lambda s, first: (lambda p: (p[0] if not first else p[0][:1].upper() + p[0][1:]) + ''.join(w[:1].upper() + w[1:] for w in p[1:]))(s.split('_'))

def cls(tag):
    if '.' in tag:
        return tag
    if tag == 'fragment':
        return 'android.view.View'
    return ('android.view.' if tag in WIDGETS else 'android.webkit.' if tag == 'WebView' else 'android.widget.') + tag

for f in sorted(os.listdir(os.path.join(res, 'layout'))):
    layout = f[:-4]
    name = camel(layout, True) + 'Binding'
    pkg_dir = os.path.join(src, 'com/albelor/mcrypto/databinding')
    if os.path.exists(os.path.join(pkg_dir, name + '.java')):
        continue
    root = ET.parse(os.path.join(res, 'layout', f)).getroot()
    rtype = cls(root.tag)
    views = [(e.get(A + 'id').split('/')[1], cls(e.tag)) for e in root.iter()
             if e.get(A + 'id', '').startswith('@+id/') and e.tag != 'include']
    fields = ''.join('  @NonNull\n  public final %s %s;\n\n' % (t, camel(i, False)) for i, t in views)
    params = ''.join(', @NonNull %s %s' % (t, camel(i, False)) for i, t in views)
    assign = ''.join('    this.%s = %s;\n' % ((camel(i, False),) * 2) for i, t in views)
    lookups = ''
    for i, t in views:
        v = camel(i, False)
        if root.get(A + 'id') == '@+id/' + i:
            lookups += '    %s %s = (%s) rootView;\n' % (t, v, t)
        else:
            lookups += ('    %s %s = ViewBindings.findChildViewById(rootView, R.id.%s);\n    if (%s == null) {\n'
                        '      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.%s)));\n    }\n') % (t, v, i, v, i)
    args = ''.join(', ' + camel(i, False) for i, t in views)
    java = f'''package com.albelor.mcrypto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.albelor.mcrypto.R;

/** Typed handles to the views of {layout}, made by build/bindings.py. */
public final class {name} implements ViewBinding {{
  @NonNull
  private final {rtype} rootView;

{fields}  private {name}(@NonNull {rtype} rootView{params}) {{
    this.rootView = rootView;
{assign}  }}

  @Override
  @NonNull
  public {rtype} getRoot() {{
    return rootView;
  }}

  @NonNull
  public static {name} inflate(@NonNull LayoutInflater inflater) {{
    return inflate(inflater, null, false);
  }}

  @NonNull
  public static {name} inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {{
    View root = inflater.inflate(R.layout.{layout}, parent, false);
    if (attachToParent) {{
      parent.addView(root);
    }}
    return bind(root);
  }}

  @NonNull
  public static {name} bind(@NonNull View rootView) {{
{lookups}    return new {name}(({rtype}) rootView{args});
  }}
}}
'''
    os.makedirs(os.path.join(out, 'com/albelor/mcrypto/databinding'), exist_ok=True)
    open(os.path.join(out, 'com/albelor/mcrypto/databinding', name + '.java'), 'w').write(java)
