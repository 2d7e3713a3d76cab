package com.belretra.jdbc;
