/*
 * Presents another InstallableItem under a different key: the key is held here, and every other
 * getter forwards to the wrapped item at call time. Dimensions, data, file paths, alignment,
 * position, product and surface therefore stay those of the wrapped item.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.io.File;

public final class DelegatingInstallableItem implements InstallableItem
{
 /**
  * Public and mutable: a reassigned key or delegate is seen by the next getter call, because
  * nothing is copied at construction.
  */
 public String key;
 public InstallableItem delegate;

 /**
  * The wrapped item comes first and the replacement key second.
  */
 public DelegatingInstallableItem( InstallableItem pIntroducedPart, String key )
 {
  this.delegate = pIntroducedPart;
  this.key = key;
 }

 @Override
 public final String getKey()
 {
  return key;
 }

 @Override
 public final Object getData()
 {
  return delegate.getData();
 }

 @Override
 public final double getDepth()
 {
  return delegate.getDepth();
 }

 @Override
 public final double getHeight()
 {
  return delegate.getHeight();
 }

 @Override
 public final double getLength()
 {
  return delegate.getLength();
 }

 @Override
 public final double getWidth()
 {
  return delegate.getWidth();
 }

 @Override
 public final String getUnitName()
 {
  return delegate.getUnitName();
 }

 @Override
 public final String[] getFilePaths( File pPatternFolder )
 {
  return delegate.getFilePaths( pPatternFolder );
 }

 @Override
 public final int getAlignment()
 {
  return delegate.getAlignment();
 }

 @Override
 public final int getPosition()
 {
  return delegate.getPosition();
 }

 @Override
 public final Object getProduct()
 {
  return delegate.getProduct();
 }

 @Override
 public final double getMaxLength()
 {
  return delegate.getMaxLength();
 }

 @Override
 public final double getMinLength()
 {
  return delegate.getMinLength();
 }

 @Override
 public final String getSurface()
 {
  return delegate.getSurface();
 }

}
