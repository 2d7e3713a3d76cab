package com.belretra.x3d.java3d;

import com.sun.j3d.loaders.vrml97.impl.SFFloat;
import com.sun.j3d.loaders.vrml97.impl.SFVec3f;

import esign.Matrix4;
import esign.NodeVisitor;
import esign.PointLightNode;
import esign.Vector3f;

public class PointLight extends Light implements PointLightNode {

	private Vector3f location = new Vector3f();
	private Vector3f attenuation = new Vector3f(0f,0f,1f);
	private float radius = 100f;
	private Vector3f color = new Vector3f();	
	private Vector3f direction = new Vector3f(0f,0f,1f);
	private float intensity = 100f;
	
	@Override
	public final Vector3f getLocation() {
		if (node == null) {
			return location;
		}
		SFVec3f sfv3 = (SFVec3f) node.b("location");
		return new Vector3f(sfv3.value);
	}
	
	@Override
	public final float getRadius() {
		if (node == null) {
			return radius;
		}

		return ((SFFloat) node.b("radius")).value;
	}
	
	@Override
	public final Vector3f getAttenuation() {
		if (node == null) {
			return attenuation;
		}

		SFVec3f sfv3 = (SFVec3f) node.b("attenuation");
		return new Vector3f(sfv3.value);
	}

	@Override
	public final void setLocation(Vector3f v) {
		if (node == null) {
			this.location = v;
		} else {
			SFVec3f sfv3 = (SFVec3f) node.b("location");
			sfv3.setValue(v.toFloatArray());
		}
	}

	@Override
	public final void setRadius(float r) {
		if (node == null) {
			radius = r;
		} else {
			((SFFloat) node.b("radius")).setValue(r);
		}
	}
	
	@Override
	public final void setAttenuation(Vector3f a) {
		if (node == null) {
			attenuation = a;
		} else {
			SFVec3f sfv3 = (SFVec3f) node.b("attenuation");
			sfv3.setValue(a.toFloatArray());
		}
	}

	@Override
	public final void setColor(Vector3f c) {
		color = c;
	}
	@Override
	public final Vector3f getColor() {
			return color;
	}
	
	@Override
	public final void setIntensity(float i) {
		intensity = i;
	}
	@Override
	public final float getIntensity() {
			return intensity;
	}
	
	@Override
	public final void setDirection(Vector3f d) {
		direction = d;
	}
	@Override
	public final Vector3f getDirection() {
			return direction;
	}
	

	@Override
	public final void applyFalloff(Matrix4 matrix, float fo) {
		NodeVisitor.applyFalloff(matrix, this, fo);
	}

	@Override
	public final int[][] computeGrid(NodeVisitor rv, NodeVisitor ret) {
		if (ret == null) {
			return (int[][]) null;
		}
		return ret.computeGrid(rv, this);
	}

	@Override
	public final void setSample(NodeVisitor ret, int i) {
		if (ret != null) {
			ret.setSample(this, i);
		}
	}
	
}
