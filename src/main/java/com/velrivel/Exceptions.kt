/*
 * Declares ten exception classes for VelriVel.throwException; none adds anything beyond a message,
 * so the class itself names the case, and EngineCoreTest checks them by simple class name.
 */
package com.velrivel

// Thrown by VelriVel.throwException; each name tells what the lifecycle counters recorded.
class ExceptionNoCreateButStop(msg: String) : Exception(msg)
class ExceptionNoCreate(msg: String) : Exception(msg)
class ExceptionDestroyOnec(msg: String) : Exception(msg)
class ExceptionRecvSaveAndLowMemory(msg: String) : Exception(msg)
class ExceptionRecvSave(msg: String) : Exception(msg)
class ExceptionRecvLowMemory(msg: String) : Exception(msg)
class ExceptionCreateStop(msg: String) : Exception(msg)
class ExceptionCreatePause(msg: String) : Exception(msg)
class ExceptionOther(msg: String) : Exception(msg)
class ExceptionCreateCountError(msg: String) : Exception(msg)
