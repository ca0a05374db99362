package com.cisco.management.notif;

class SynchronizedQueue$1 {}
