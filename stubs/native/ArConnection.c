/*
 * Stand-in for ArConnection.dll, the native side of com.belretra.arcon.ArconConnection,
 * and for the ArCon CAD program behind it (Windows only; neither can be had here).
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libArConnection.so ArConnection.c
 *
 * initConnection(): the handshake succeeds. When the environment variable ARCON_AREA (else the Java
 * system property of that name) holds a floor outline ("x,y;x,y;..." in metres), ArCon shows the application (showApplication(1)) and hands the
 * area over for export (processArea(data, true)), as ArCon does when the user starts a parquet design.
 * applicationClosing(): signs off and reports what the program filled into the handed-over data
 * (bars, textures).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jobject area = NULL;

JNIEXPORT jboolean JNICALL Java_com_belretra_arcon_ArconConnection_initConnection(JNIEnv *env, jobject self)
{
	const char *spec = getenv("ARCON_AREA");
	jclass cls, dataCls, rowCls;
	jobject data;
	jobjectArray rows;
	float x, y;
	int n = 0, k, used;
	const char *p;

	if (spec == NULL) {
		jclass sys = (*env)->FindClass(env, "java/lang/System");
		jstring s = (*env)->CallStaticObjectMethod(env, sys, (*env)->GetStaticMethodID(env, sys, "getProperty",
			"(Ljava/lang/String;)Ljava/lang/String;"), (*env)->NewStringUTF(env, "ARCON_AREA"));
		if (s != NULL) spec = (*env)->GetStringUTFChars(env, s, NULL);
	}
	printf("ArCon stand-in: connected\n");
	fflush(stdout);
	if (spec == NULL || *spec == 0)
		return JNI_TRUE;
	for (p = spec; *p; p++)
		if (*p == ';') n++;
	n++;
	dataCls = (*env)->FindClass(env, "com/belretra/arcon/ArconData");
	rowCls = (*env)->FindClass(env, "[F");
	data = (*env)->AllocObject(env, dataCls);
	rows = (*env)->NewObjectArray(env, n, rowCls, NULL);
	for (k = 0, p = spec; k < n && sscanf(p, "%f,%f%n", &x, &y, &used) == 2; k++) {
		jfloat xy[2];
		jfloatArray row = (*env)->NewFloatArray(env, 2);
		xy[0] = x; xy[1] = y;
		(*env)->SetFloatArrayRegion(env, row, 0, 2, xy);
		(*env)->SetObjectArrayElement(env, rows, k, row);
		p += used;
		if (*p == ';') p++;
	}
	(*env)->SetObjectField(env, data, (*env)->GetFieldID(env, dataCls, "floorArea", "[[F"), rows);
	area = (*env)->NewGlobalRef(env, data);
	cls = (*env)->GetObjectClass(env, self);
	(*env)->CallBooleanMethod(env, self, (*env)->GetMethodID(env, cls, "showApplication", "(I)Z"), 1);
	if (!(*env)->ExceptionCheck(env))
		(*env)->CallBooleanMethod(env, self, (*env)->GetMethodID(env, cls, "processArea", "(Lcom/belretra/arcon/ArconData;Z)Z"), area, JNI_TRUE);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_belretra_arcon_ArconConnection_applicationClosing(JNIEnv *env, jobject self)
{
	if (area != NULL) {
		jclass dataCls = (*env)->GetObjectClass(env, area);
		jobject bars = (*env)->GetObjectField(env, area, (*env)->GetFieldID(env, dataCls, "bars", "[[F"));
		jobject names = (*env)->GetObjectField(env, area, (*env)->GetFieldID(env, dataCls, "textureNames", "[Ljava/lang/String;"));
		printf("ArCon stand-in: received %d bars, %d textures\n",
			bars ? (int) (*env)->GetArrayLength(env, bars) : 0, names ? (int) (*env)->GetArrayLength(env, names) : 0);
		(*env)->DeleteGlobalRef(env, area);
		area = NULL;
	}
	printf("ArCon stand-in: signed off\n");
	fflush(stdout);
}
